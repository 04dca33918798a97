/*
 * Tests PluginUtil and IhsPluginConfigGenerator against a test installation home copied into a
 * temporary folder whose name contains a backslash. The file-writing tests fill web server files
 * from templates and check that no --NAME-- marker is left and that host, paths and ports are
 * filled in. Other tests check the order of marker expansion, several system queries and the
 * return codes of a plug-in refresh.
 */
package com.ibm.tivoli.itm.WASIH855;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.tivoli.itm.WASIH855.common.IhsPluginConfigGenerator;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PluginUtilTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private File home;
  private String ihsDir;
  private String pluginsDir;
  private File webPlugin;
  private File generated;

  @Before
  public void setUp() throws Exception {
    // On Unix the backslash is an ordinary character of the folder name, so the expected paths
    // below must keep it as it is.
    home = TestHome.copy(tmp.newFolder("win\\dir"));
    ihsDir = home + "/li6263/iu/ihs";
    pluginsDir = ihsDir + "/Plugins";
    webPlugin = new File(pluginsDir, "config/ITMWebServer/plugin-cfg.xml");
    // This is where refreshPlugin looks for the plug-in configuration generated for the eWAS
    // profile.
    generated = new File(home, "li6263/iw/profiles/ITMProfile/config/cells/plugin-cfg.xml");
  }

  @Test
  public void pluginConfigIsFilledThenGetsGeneratedUriGroup() throws Exception {
    PluginUtil.copyPluginConfigFiles("myhost", pluginsDir, home.getPath(), home + "/li6263/iw");
    String text = TestHome.read(webPlugin);
    // (?s) lets .* cross line ends, so a marker such as --HOST-- anywhere in the file fails the
    // test.
    assertFalse(text, text.matches("(?s).*--[A-Z_]+--.*"));
    assertTrue(text, text.contains("Transport Hostname=\"myhost\""));
    assertTrue(text, text.contains("Value=\"" + home + "/keyfiles/keyfile.kdb\""));
    assertTrue(text, text.contains("Value=\"" + pluginsDir + "\""));
    assertTrue(text, text.contains("Name=\"/ITMRESTProvider/*\""));
    assertTrue(text, text.contains("Name=\"/kab/*\""));
  }

  @Test
  public void httpdConfIsFilledAndKeepsWasModuleLine() throws Exception {
    PluginUtil.copyIhsConfigFile("myhost", ihsDir, pluginsDir, home.getPath(), "li6263");
    String text = TestHome.read(new File(ihsDir, "conf/httpd.conf"));
    assertFalse(text, text.matches("(?s).*--[A-Z_]+--.*"));
    assertTrue(text, text.contains("ServerName myhost"));
    assertTrue(text, text.contains("Listen 15200\nListen 15201"));
    assertTrue(text, text.contains("DocumentRoot \"" + home + "/li6263/cw\""));
    assertTrue(text, text.contains("WebSpherePluginConfig " + webPlugin.getPath()));
    // The LoadModule line keeps its fixed /opt/IBM/ITM path rather than the test home, and it must
    // be the last line of the file.
    assertTrue(text, text.endsWith("\nLoadModule was_ap22_module /opt/IBM/ITM/li6263/iu/ihs/Plugins/bin/64bits/mod_was_ap22_http.so"));
  }

  @Test
  public void mimeTypesAndMarkedFilesAreCopied() throws Exception {
    PluginUtil.copyIhsMimeFile("myhost", ihsDir);
    assertTrue(TestHome.read(new File(ihsDir, "conf/mime.types")).contains("text/html"));

    File out = new File(tmp.getRoot(), "out.xml");
    PluginUtil.copyFileAndExpandMarkers("plugin-cfg.xml", out.getPath(),
        new String[][] {{"--HOST--", "AAA"}, {"AAA", "BBB"}});
    String text = TestHome.read(out);
    assertTrue(text, text.contains("Transport Hostname=\"BBB\""));
    assertFalse(text, text.contains("AAA"));
  }

  @Test
  public void systemQueries() throws Exception {
    assertEquals("ITMProfile", PluginUtil.getEwasProfileName(home.getPath(), home + "/li6263/iw"));
    String arch = System.getProperty("os.arch");
    // The expected response file depends only on whether os.arch starts with s390.
    assertEquals(arch.startsWith("s390") ? "ihs-install-zlinux.xml" : "ihs-install-xlinux.xml",
        PluginUtil.getResponseFileName());
    Process id = Runtime.getRuntime().exec(new String[] {"id", "-u"});
    String uid = new BufferedReader(new InputStreamReader(id.getInputStream())).readLine().trim();
    // isRoot must be true exactly when the numeric user id printed by id -u is 0.
    assertEquals("0".equals(uid), PluginUtil.isRoot());
    // An empty install directory is expected in the test environment.
    assertEquals("", PluginUtil.getIIMInstallDir());
    assertEquals(System.getProperty("user.home"), PluginUtil.getUserHomeDirectory());
  }

  @Test
  public void refreshPluginErrorPaths() throws Exception {
    IhsPluginConfigGenerator generator = new IhsPluginConfigGenerator(home.getPath());
    TestHome.write(generated, TestHome.read(webPlugin));
    String before = TestHome.read(webPlugin);
    // When the generated file equals the current plug-in file, refresh returns 0 and leaves the
    // plug-in file unchanged.
    assertEquals(0, generator.refreshPlugin("ITMProfile", "ITMWebServer"));
    assertEquals(before, TestHome.read(webPlugin));

    TestHome.write(generated, "<Config></Config>");
    // A generated file holding only an empty Config element makes refresh return -1.
    assertEquals(-1, generator.refreshPlugin("ITMProfile", "ITMWebServer"));

    // Without the GenPluginCfg.sh script of the eWAS home, refresh also returns -1.
    new File(home, "li6263/iw/bin/GenPluginCfg.sh").delete();
    assertEquals(-1, generator.refreshPlugin("ITMProfile", "ITMWebServer"));
  }
}
