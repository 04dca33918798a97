/*
 * Tests EwasConfiguration against files written to a temporary folder, using a profile subclass
 * that records deploy calls instead of running the scripting client. The cases cover token
 * replacement in deploy arguments, service module names and environment entries, and the order in
 * which deployables are deployed and registered. They also cover how EwasRegistry compares
 * versions, normalises backslashes and rewrites architecture names in its keys.
 */
package com.ibm.tivoli.itm.WASIH855;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EwasConfigurationTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /** Records what deploy would run instead of running the scripting client. */
  static class RecordingProfile extends EwasProfile {
    /**
     * There is one entry per deploy call, as file|params|classpath. The expected /1.py|| shows
     * that absent parameters and classpath arrive as empty strings.
     */
    List calls = new ArrayList();

    RecordingProfile() {
      // The directory points nowhere, since only the overridden deploy is expected to run with
      // these configurations.
      super("/nowhere", "ITMProfile");
    }

    public boolean deploy(String type, String file, String params, String classpath) {
      calls.add(file + "|" + params + "|" + classpath);
      // This always reports success, so the configuration goes on to record each deployable in the
      // registry.
      return true;
    }
  }

  private EwasConfiguration config(String name, String text) throws Exception {
    File file = TestHome.write(new File(tmp.getRoot(), name), text);
    // The arguments follow the order EwasDeploy passes them. As a result <TEPSHOME> becomes /teps,
    // <EWASHOME> becomes /ewas, <EWASSERVER> becomes server1 and <EWASCELL> becomes cell.
    return new EwasConfiguration(file, tmp.getRoot().getPath(), "/teps", "/ewas", "u", "admin", "p", "server1",
        "prof", "node", "cell");
  }

  @Test
  public void tokensAreReplacedAndUnknownTokensKept() throws Exception {
    EwasConfiguration cfg = config("kab.properties", "port=9080\n"
        + "OBJECT.NAME.A=<TEPSHOME>/a.ear\nOBJECT.VERSION.A=1\nOBJECT.DEPLOYFILE.A=<EWASHOME>/d.py\n"
        + "OBJECT.DEPLOYPARAMETERS.A=-s <EWASSERVER> -p <port> -x <UNKNOWN> -c <EWASCELL>\n"
        + "OBJECT.DEPLOYCLASSPATH.A=<TEPSHOME>/lib/x.jar\n");
    RecordingProfile profile = new RecordingProfile();
    cfg.deploy(profile, new EwasRegistry(tmp.getRoot().getPath()), false);
    // Tokens from the fixed arguments and from the file's own keys, such as port, are replaced,
    // while <UNKNOWN> is left as it is. With start false, only the deploy script is recorded.
    assertEquals(Arrays.asList("/ewas/d.py|-s server1 -p 9080 -x <UNKNOWN> -c cell|/teps/lib/x.jar"), profile.calls);
  }

  @Test
  public void serviceModulesAndEnvironmentEntries() throws Exception {
    EwasConfiguration cfg = config("kab.properties", "VERSION=0630\n"
        + "SERVICEMODULE.SVC.CLASSPATH=\"<TEPSHOME>/a.jar\"\nSERVICEMODULE.SVC.CLASS=com.x.Svc\n");
    assertEquals("0630", cfg.getVersion());
    // The expected names depend on the file name: kab gives ABSVC and k3z gives K3ZSVC, and each
    // name is followed by a space.
    assertEquals("ABSVC ", cfg.getServiceModuleNames());
    // An entry is the module name, two underscores, the key and the value. The quotes around the
    // classpath value are gone and its token is replaced.
    assertTrue(cfg.getEnvironmentEntries().contains("ABSVC__CLASSPATH=/teps/a.jar"));
    assertTrue(cfg.getEnvironmentEntries().contains("ABSVC__CLASS=com.x.Svc"));
    assertEquals(2, cfg.getEnvironmentEntries().size());

    assertEquals("K3ZSVC ", config("k3z.properties", "SERVICEMODULE.SVC.CLASS=c\n").getServiceModuleNames());
  }

  @Test
  public void deployablesGoInSortedIdOrder() throws Exception {
    EwasConfiguration cfg = config("kab.properties", "OBJECT.VERSION.APP2=1\nOBJECT.NAME.APP2=two\nOBJECT.DEPLOYFILE.APP2=/2.py\n"
        + "OBJECT.VERSION.APP10=1\nOBJECT.NAME.APP10=ten\nOBJECT.DEPLOYFILE.APP10=/10.py\n"
        + "OBJECT.VERSION.APP1=1\nOBJECT.NAME.APP1=one\nOBJECT.DEPLOYFILE.APP1=/1.py\n");
    RecordingProfile profile = new RecordingProfile();
    EwasRegistry reg = new EwasRegistry(tmp.getRoot().getPath());
    assertEquals(0, cfg.deploy(profile, reg, false));
    // Ids are ordered as strings, so APP10 comes between APP1 and APP2, not after APP2.
    assertEquals(Arrays.asList("/1.py||", "/10.py||", "/2.py||"), profile.calls);
    // The registry key is the object name, here the plain text ten.
    assertTrue(reg.entryExists("ten"));
  }

  @Test
  public void registryComparesVersionsAndMigratesKeys() throws Exception {
    File home = tmp.getRoot();
    Properties old = new Properties();
    // This key is stored with backslashes, and the assertions below show they are read back as
    // forward slashes. The second key contains li6263x, in which the arch name appears only as
    // part of a path element.
    old.setProperty("/opt/itm/li6263/iw\\apps\\a.ear", "0610");
    old.setProperty("/opt/itm/li6263x/b.ear", "0620");
    java.io.FileOutputStream out = new java.io.FileOutputStream(new File(home, EwasRegistry.REGISTRY_FILE));
    old.store(out, null);
    out.close();

    EwasRegistry reg = new EwasRegistry(home.getPath());
    assertTrue(reg.entryExists("/opt/itm/li6263/iw/apps/a.ear"));
    assertFalse(reg.entryExists("/opt/itm/li6263/iw\\apps\\a.ear"));
    // isNewer is true for a version greater than the stored one and for any unknown key, while
    // alreadyInstalled needs the exact stored version.
    assertTrue(reg.isNewer("/opt/itm/li6263/iw/apps/a.ear", "0611"));
    assertFalse(reg.isNewer("/opt/itm/li6263/iw/apps/a.ear", "0610"));
    assertTrue(reg.isNewer("unknown", "0001"));
    assertTrue(reg.alreadyInstalled("/opt/itm/li6263/iw/apps/a.ear", "0610"));
    assertFalse(reg.alreadyInstalled("/opt/itm/li6263/iw/apps/a.ear", "0611"));

    // Only a whole path element equal to li6263 is replaced, so li6263x is untouched. Rereading
    // shows the change was saved to the file.
    assertEquals(0, reg.updateArchInKeys("li6263", "lx8266"));
    EwasRegistry reread = new EwasRegistry(home.getPath());
    assertTrue(reread.alreadyInstalled("/opt/itm/lx8266/iw/apps/a.ear", "0610"));
    assertTrue(reread.alreadyInstalled("/opt/itm/li6263x/b.ear", "0620"));
  }
}
