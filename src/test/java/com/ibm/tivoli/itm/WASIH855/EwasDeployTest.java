/*
 * End-to-end tests of EwasDeploy.run against a copied test installation home, where each scripting
 * client run leaves one command line in wsadmin.log for the tests to read back. The first test
 * follows one configuration through a first deploy, a skipped repeat and a redeploy of a newer
 * version, and checks the registry and the generated user password. The second checks the result
 * codes for a missing start script, a failing deploy script and a missing configuration file.
 */
package com.ibm.tivoli.itm.WASIH855;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.PrintStream;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EwasDeployTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private File home;
  private File teps;
  private File wsadminLog;

  /**
   * This object has deploy, redeploy and restart scripts but no start script; START supplies one,
   * and leaving it out gives result 4. Its parameters use the NEWUSER.1 name and password tokens.
   */
  static final String APP = "OBJECT.NAME.APP1=<TEPSHOME>/apps/kab.ear\n"
      + "OBJECT.DEPLOYFILE.APP1=<TEPSHOME>/scripts/deploy.py\n"
      + "OBJECT.DEPLOYTYPE.APP1=jython\n"
      + "OBJECT.DEPLOYPARAMETERS.APP1=-server <EWASSERVER> -user <NEWUSER.1> -password <NEWUSER.1.PASSWORD>\n"
      + "OBJECT.REDEPLOYFILE.APP1=<TEPSHOME>/scripts/redeploy.py\n"
      + "OBJECT.REDEPLOYTYPE.APP1=jython\n"
      + "OBJECT.RESTARTFILE.APP1=<TEPSHOME>/scripts/restart.py\n"
      + "OBJECT.RESTARTTYPE.APP1=jython\n"
      + "SERVICEMODULE.SVC.CLASS=com.example.Svc\n"
      + "SERVICEMODULE.SVC.CLASSPATH=<TEPSHOME>/lib/a.jar\n";

  static final String START = "OBJECT.STARTFILE.APP1=<TEPSHOME>/scripts/start.py\nOBJECT.STARTTYPE.APP1=jython\n";

  @Before
  public void setUp() throws Exception {
    home = TestHome.copy(tmp.getRoot());
    teps = new File(tmp.getRoot(), "teps");
    String[] scripts = {"deploy.py", "redeploy.py", "start.py", "restart.py"};
    for (int i = 0; i < scripts.length; i++) {
      TestHome.write(new File(teps, "scripts/" + scripts[i]), "# script\n");
    }
    // The log file does not exist until the scripting client has run at least once.
    wsadminLog = new File(home, "li6263/iw/wsadmin.log");
  }

  private int deploy(String... configs) throws Exception {
    // There are eleven fixed arguments in the positions EwasDeploy.run reads, followed by the
    // configuration paths. The last fixed value, true, asks for a start after deploy.
    String[] args = new String[11 + configs.length];
    String[] fixed = {home.getPath(), teps.getPath(), new File(home, "li6263/iw").getPath(), "wasadmin", "wasadmin",
        "secret", "ITMServer", "ITMProfile", "ITMNode", "ITMCell", "true"};
    System.arraycopy(fixed, 0, args, 0, fixed.length);
    System.arraycopy(configs, 0, args, fixed.length, configs.length);
    return EwasDeploy.run(args);
  }

  private String config(String name, String text) throws Exception {
    return TestHome.write(new File(tmp.getRoot(), name), text).getPath();
  }

  private Properties registry() throws Exception {
    Properties p = new Properties();
    FileInputStream in = new FileInputStream(new File(home, EwasRegistry.REGISTRY_FILE));
    p.load(in);
    in.close();
    return p;
  }

  @Test
  public void deploysThenSkipsThenRedeploysNewerVersion() throws Exception {
    String cfg = config("kab_apps.properties", "VERSION=1\nNEWUSER.1=kabuser\nOBJECT.VERSION.APP1=06300000\n" + APP + START);
    PrintStream oldOut = System.out;
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // Standard output is captured to check the printed environment entries, and it is restored in
    // finally even if run throws.
    System.setOut(new PrintStream(out, true));
    try {
      assertEquals(0, deploy(cfg));
    } finally {
      System.setOut(oldOut);
    }
    assertTrue(out.toString(), out.toString().contains("ABSVC__CLASS=com.example.Svc"));
    String app = new File(teps, "apps/kab.ear").getPath();
    assertEquals("06300000", registry().getProperty(app));

    String[] lines = TestHome.read(wsadminLog).split("\n");
    // There are three client runs: createUser for NEWUSER.1, then the deploy script, then the
    // start script, because start is true.
    assertEquals(3, lines.length);
    Matcher m = Pattern.compile("-uid kabuser -password (\\w+) ").matcher(lines[0]);
    assertTrue(lines[0], m.find());
    String password = m.group(1);
    // The random password given to createUser is stored encrypted in the registry under the user
    // name, and decrypting it must give the same text.
    assertEquals(password, CryptoUtils.decrypt(home.getPath(), registry().getProperty("kabuser")));
    // The deploy line shows the order: profile, language, script, and then the split parameters
    // with the user and password tokens filled in.
    assertEquals("-profileName ITMProfile -lang jython -f " + teps + "/scripts/deploy.py -server ITMServer"
        + " -user kabuser -password " + password, lines[1]);
    assertTrue(lines[2], lines[2].endsWith("-f " + teps + "/scripts/start.py"));

    // Running again with the same version deploys nothing and creates no user, so the log stays at
    // three lines.
    assertEquals(0, deploy(cfg));
    assertEquals(3, TestHome.read(wsadminLog).split("\n").length);

    // Rewriting the same file with a higher version makes the next run use the redeploy and
    // restart scripts. No createUser line is added for the existing user.
    config("kab_apps.properties", "NEWUSER.1=kabuser\nOBJECT.VERSION.APP1=06400000\n" + APP + START);
    assertEquals(0, deploy(cfg));
    lines = TestHome.read(wsadminLog).split("\n");
    assertEquals(5, lines.length);
    assertTrue(lines[3], lines[3].endsWith("-f " + teps + "/scripts/redeploy.py"));
    assertTrue(lines[4], lines[4].endsWith("-f " + teps + "/scripts/restart.py"));
    assertEquals("06400000", registry().getProperty(app));
  }

  @Test
  public void resultCodesForMissingStartValuesFailedDeployAndMissingConfig() throws Exception {
    // When start is true but there is no start script, the result is 4 and the client never runs.
    assertEquals(4, deploy(config("kab_apps.properties", APP)));
    assertTrue(!wsadminLog.exists());
    String badFile = config("kcd_apps.properties", APP.replace("deploy.py", "nothere.py") + START);
    // A deploy script that does not exist gives 2, and the application is then not registered.
    assertEquals(2, deploy(badFile));
    assertTrue(!registry().containsKey(new File(teps, "apps/kab.ear").getPath()));
    // A configuration path that is not a file gives 1.
    assertEquals(1, deploy(new File(tmp.getRoot(), "kzz_missing.properties").getPath()));
  }
}
