/*
 * Builds and runs command lines for the eWAS scripting client, each one starting with the profile
 * name. deploy, start and restart all go through the same script runner, so they differ only in
 * the script their caller passes. addUser runs an inline jython command instead. Every call builds
 * a fresh client through newClient, adds arguments in order and reports success only when the
 * client exits with 0.
 */
package com.ibm.tivoli.itm.WASIH855;

import com.ibm.tivoli.itm.WASIH855.common.CLIExecutorUsingFile;
import com.ibm.tivoli.itm.WASIH855.common.Utils;
import com.ibm.tivoli.itm.WASIH855.ras.RAS;
import com.ibm.tivoli.itm.WASIH855.ras.RASLevel;

import java.io.File;

/**
 * An eWAS profile: runs the scripting client (bin/wsadmin) of the eWAS home against it.
 */
public class EwasProfile {

  /**
   * The install directory under which bin/wsadmin is found; the script path is rebuilt on every
   * call.
   */
  private final String ewasDir;
  private final String ewasProfile;

  /**
   * @param ewasDir eWAS install directory
   * @param ewasProfile eWAS profile name
   */
  public EwasProfile(String ewasDir, String ewasProfile) {
    this.ewasDir = ewasDir;
    this.ewasProfile = ewasProfile;
  }

  public String getEwasProfile() {
    return ewasProfile;
  }

  public boolean deploy(String type, String file, String params, String classpath) {
    return runScript(type, file, params, classpath);
  }

  public boolean start(String type, String file, String params, String classpath) {
    return runScript(type, file, params, classpath);
  }

  public boolean restart(String type, String file, String params, String classpath) {
    return runScript(type, file, params, classpath);
  }

  /**
   * Creates user with password pass, connecting as the admin user.
   */
  public boolean addUser(String adminUser, String adminPass, String user, String pass) {
    // Both passwords are masked before the arguments are traced.
    RAS.entry(RASLevel.DEBUG_MIN, new String[] {adminUser, "********", user, "********"});
    CLIExecutorUsingFile cli = newClient();
    cli.addParam("-user", false);
    cli.addParam(adminUser, false);
    cli.addParam("-password", false);
    cli.addParam(adminPass, false);
    cli.addParam("-lang", false);
    cli.addParam("jython", false);
    cli.addParam("-c", false);
    // The whole createUser call is one argument, with the user and the password placed inline, and
    // it is flagged as quoted like the paths.
    cli.addParam("AdminTask.createUser('[-uid " + user + " -password " + pass + " -confirmPassword " + pass + "]')",
        true);
    // Only exit code 0 counts as success.
    boolean rc = cli.executeCliCmd(cli) == 0;
    RAS.exit(RASLevel.DEBUG_MIN, rc);
    return rc;
  }

  /**
   * Runs the script file of the given language; params are split into words, a double-quoted
   * group staying one word (passed as a path, so Windows keeps it quoted).
   */
  private boolean runScript(String type, String file, String params, String classpath) {
    RAS.entry(RASLevel.DEBUG_MIN, new String[] {type, file, params, classpath});
    // Without a script nothing runs and false is returned, so a configuration that names no file
    // reports a failure.
    if (file == null || file.length() == 0) {
      RAS.exit(RASLevel.DEBUG_MIN, false, "No script file");
      return false;
    }
    CLIExecutorUsingFile cli = newClient();
    cli.addParam("-lang", false);
    cli.addParam(type, false);
    cli.addParam("-f", false);
    cli.addParam(file, true);
    if (classpath != null && classpath.length() > 0) {
      cli.addParam("-wsadmin_classpath", false);
      // Any double quotes are stripped from the classpath before it is added as one argument
      // flagged as quoted.
      cli.addParam(Utils.removeQuotes(classpath), true);
    }
    StringBuffer word = new StringBuffer();
    boolean inQuote = false;
    boolean quoted = false;
    String text = params == null ? "" : params;
    // The loop runs one step past the end and treats it as a space, which flushes the last word.
    // Quote characters are dropped and toggle whether whitespace splits. For example, -s server1
    // -d "C:/a b" gives -s, server1, -d and C:/a b, and only the last is flagged as quoted.
    for (int i = 0; i <= text.length(); i++) {
      char c = i < text.length() ? text.charAt(i) : ' ';
      if (c == '"') {
        inQuote = !inQuote;
        quoted = true;
      } else if (Character.isWhitespace(c) && !inQuote) {
        cli.addParam(word.toString(), quoted);
        word.setLength(0);
        quoted = false;
      } else {
        word.append(c);
      }
    }
    boolean rc = cli.executeCliCmd(cli) == 0;
    RAS.exit(RASLevel.DEBUG_MIN, rc);
    return rc;
  }

  private CLIExecutorUsingFile newClient() {
    // The batch script is chosen on Windows and the shell script elsewhere, both under
    // <ewasDir>/bin.
    String script = ewasDir + File.separator + "bin" + File.separator + (Utils.isWindows() ? "wsadmin.bat" : "wsadmin.sh");
    CLIExecutorUsingFile cli = new CLIExecutorUsingFile(script);
    cli.addParam("-profileName", false);
    // Every command line begins with -profileName and the profile, before any other argument.
    cli.addParam(ewasProfile, false);
    return cli;
  }
}
