/*
 * Shared constants: integer result codes, product code strings, message marker strings, script
 * file suffixes and deployment result codes. The class has no methods or state of its own.
 * CLIExecutorUsingFile picks one of the script suffixes for its temporary command file.
 */
package com.ibm.tivoli.itm.WASIH855.common;

/**
 * Class contains constants.
 * 
 *
 */
public class Constants {

	public static final int SUCCESS = 0;
	public static final int FILE_NOT_EXISTS = 1;
	public static final int NO_UPDATES_AVAILABLE = 2;
	public static final int UNZIP_FAILED = 3;
	public static final int UPDATE_FAILED = 4;
	public static final int UNINSTALL_FAILED = 5;
	public static final int INSTALL_FAILED = 6;

	public static final int EXTERNAL_EXCEPTION = 10;
	/**
	 * These two failure codes are negative, so they never collide with SUCCESS or the positive
	 * codes above.
	 */
	public static final int FAILED = -1;
	public static final int PART_FAILED = -2;

	public static final int WARNING = 50;
	public static final int ERROR = 100;

	// Product Codes / Short Descriptions
	public static final String EWAS_PRODCODE = "iw";
	public static final String TEPS_PRODCODE = "cq";
	public static final String IV_PRODCODE = "iv";
	/**
	 * Holds the same value as IV_PRODCODE, so a comparison by value cannot tell the two apart.
	 */
	public static final String UPDI_PRODCODE = "iv";
	public static final String IHS_PRODCODE = "iu";
	public static final String IIM_PRODCODE = "ii";

	public static final String MSGSTART = "INST_COMP_PLUGIN_START:";
	public static final String MSGSTOP  = "INST_COMP_PLUGIN_END:";
	public static final String MSGPREFIX = "INST_COMP_PLUGIN_KEY: ";

	public static final String OK = "!EVERYTHING-WORKED!";

	/**
	 * CLIExecutorUsingFile uses .bat on Windows and .sh elsewhere as the suffix of its temporary
	 * script file.
	 */
	public static final String WINDOWS_SCRIPT_POSTFIX = ".bat";
	public static final String UNIX_SCRIPT_POSTFIX = ".sh";

	public static final int DEPLOY_RET_CODE_SUCCESS = 0;
	public static final int DEPLOY_RET_CODE_NOAPP_FOUND = 1;
	public static final int DEPLOY_RET_CODE_DEPLOY_FAIL = 2;
	public static final int DEPLOY_RET_CODE_START_FAIL = 3;
	public static final int DEPLOY_RET_CODE_MISSING_PARAMS = 4;

	public static final int[] PORTS_FOR_VHOST_IHS = {15200, 15201};
	public static final String IHS_WEBSERVER_NAME = "ITMWebServer";

}
