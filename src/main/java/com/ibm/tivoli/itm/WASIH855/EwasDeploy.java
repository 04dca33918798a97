/*
 * Deploys each listed configuration file into one eWAS profile and combines the per-file results
 * into one code. run checks the argument count, points tracing at the installation home, then
 * builds a single registry and a single profile that every configuration shares. Each file is
 * loaded into an EwasConfiguration, its name, version, modules and environment are printed, and
 * then it is deployed. A missing file gets the no-app code without stopping the loop.
 */
package com.ibm.tivoli.itm.WASIH855;

import com.ibm.tivoli.itm.WASIH855.common.Constants;
import com.ibm.tivoli.itm.WASIH855.ras.RAS;

import java.io.File;
import java.util.Enumeration;

/**
 * Deploys the enterprise applications that the given configuration files describe into the eWAS
 * profile. The exit code is the last non-zero deploy result code, 0 when all succeeded.
 */
public class EwasDeploy {

  public static void main(String[] args) {
    System.exit(run(args));
  }

  /**
   * Arguments 0 to 10 sit at fixed positions and every argument from index 11 on is a
   * configuration path, so at least one file is required; with only 11 arguments the usage text is
   * printed.
   */
  static int run(String[] args) {
    if (args.length < 12) {
      System.out.println("Usage: EwasDeploy <itmHome> <cnpsDir> <ewasDir> <ewasUser> <ewasAdminUser> <ewasPass>"
          + " <ewasServer> <ewasProfile> <ewasNode> <ewasCell> <true|false: start after deploy> <configFile>...");
      return Constants.DEPLOY_RET_CODE_MISSING_PARAMS;
    }
    // This runs before any other trace call so the trace file lands under the installation home
    // and not the temp folder.
    RAS.setCandleHome(args[0]);
    EwasRegistry registry = new EwasRegistry(args[0]);
    EwasProfile profile = new EwasProfile(args[2], args[7]);
    // Boolean.valueOf is true only for the text true, ignoring case, so any other value, such as
    // yes, means no start.
    boolean start = Boolean.valueOf(args[10]).booleanValue();
    int result = Constants.DEPLOY_RET_CODE_SUCCESS;
    for (int i = 11; i < args.length; i++) {
      File file = new File(args[i]);
      int rc;
      if (!file.isFile()) {
        System.out.println("Configuration file not found: " + file);
        rc = Constants.DEPLOY_RET_CODE_NOAPP_FOUND;
      } else {
        EwasConfiguration config = new EwasConfiguration(file, args[0], args[1], args[2], args[3], args[4], args[5],
            args[6], args[7], args[8], args[9]);
        System.out.println("Configuration: " + config.getName() + " version " + config.getVersion());
        System.out.println("Service modules: " + config.getServiceModuleNames());
        for (Enumeration e = config.getEnvironmentEntries().elements(); e.hasMoreElements();) {
          System.out.println("Environment: " + e.nextElement());
        }
        rc = config.deploy(profile, registry, start);
      }
      System.out.println("Deploy result for " + file.getName() + ": " + rc);
      // result is overwritten, not combined: codes 2 then 1 return 1, and a later success never
      // clears an earlier failure.
      if (rc != Constants.DEPLOY_RET_CODE_SUCCESS) {
        result = rc;
      }
    }
    return result;
  }
}
