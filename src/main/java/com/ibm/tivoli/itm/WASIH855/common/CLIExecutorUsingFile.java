package com.ibm.tivoli.itm.WASIH855.common;

import com.ibm.tivoli.itm.WASIH855.ras.RAS;
import com.ibm.tivoli.itm.WASIH855.ras.RASLevel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

/**
 * <p>
 * Allows Java Methods to execute CLI commands.
 * 
 * It allows setting just one environment variable, which is only used on
 * non-Windows platforms.
 * </p>
 * 
 * <p>
 * On Windows this implementation is file based, this means the command is first stored in a
 * temporary batch file and then this file is executed using a Runtime(). On other platforms the
 * command is passed to /bin/sh directly.
 * </p>
 *
 */
public class CLIExecutorUsingFile {

	private static final String tmpFilePrefix = "IBM";
	/**
	 * Static and overwritten by every constructor. Both constructors store the same suffix for a
	 * given platform.
	 */
	private static String tmpFileSuffix = null;
	private boolean envUse = false;
	private String envVariable = "";
	private String envValue = "";

	private boolean debug = true;

	private final boolean isWindows = Utils.isWindows();

	private String command;
	/**
	 * Slots 0 and 1 are set by the constructors. Slot 2 receives the temporary file path in
	 * runCommand on Windows.
	 */
	private String[] commandArray = new String[3];
	private String[] commandArrayEnv = new String[5];
	private ArrayList cmdArray = new ArrayList();

	private StringBuffer stdOut = new StringBuffer();
	private StringBuffer stdErr = new StringBuffer();

	/**
	 * Non-empty arguments in the order addParam received them.
	 */
	Vector parameters = new Vector();


	/**
	 * Constructor for the CLIExecutor class.
	 *
	 * @param cmdToRun_in is a <code>String</code> that represents the <code>CLI</code> command that 
	 * is to be executed
	 */
	public CLIExecutorUsingFile(String cmdToRun_in) {
		RAS.entry(RASLevel.DEBUG_MID, cmdToRun_in);

		// A relative command path is resolved against the JVM's working directory.
		command = (new File(cmdToRun_in)).getAbsolutePath();

		if (isWindows) {
			tmpFileSuffix = Constants.WINDOWS_SCRIPT_POSTFIX;
			commandArray[0] = "cmd";
			commandArray[1] = "/C";
		} else {
			tmpFileSuffix = Constants.UNIX_SCRIPT_POSTFIX;
			commandArray[0] = "/bin/sh";
			commandArray[1] = "-c";
		}

		RAS.traceText(RASLevel.DEBUG_MID, Utils.stringArrayToString(commandArray, " ") + " " + tmpFileSuffix);
		RAS.exit(RASLevel.DEBUG_MID);

	}


	/**
	 * Constructor for the CLIExecutor class that allows for an environment variable to be set  
	 * for non-Windows systems.
	 *
	 * @param cmdToRun_in is a <code>String</code> that represents the <code>CLI</code> command that is to be executed
	 * @param envVarName_in is a <code>String</code> that holds the environment variable to be set for running the command
	 * @param envVarValue_in is a <code>String</code> that holds the environment variable value
	 */
	public CLIExecutorUsingFile(String cmdToRun_in, String envVarName_in, String envVarValue_in) {
		// The environment variable is kept only on non-Windows platforms. On Windows the name and
		// value are ignored.
		RAS.entry(RASLevel.DEBUG_MID, new String[]{cmdToRun_in, envVarName_in, envVarValue_in});

		command = (new File(cmdToRun_in)).getAbsolutePath();

		if (isWindows) {
			tmpFileSuffix = Constants.WINDOWS_SCRIPT_POSTFIX;
			commandArray[0] = "cmd";
			commandArray[1] = "/C";
		} else {
			tmpFileSuffix = Constants.UNIX_SCRIPT_POSTFIX;
			envUse = true;
			commandArrayEnv[0] = "/bin/sh";
			commandArrayEnv[1] = "-c";

			envVariable = envVarName_in;
			envValue = envVarValue_in;
		}

		RAS.traceText(RASLevel.DEBUG_MID, Utils.stringArrayToString(commandArray, " ") + " " + tmpFileSuffix);
		RAS.exit(RASLevel.DEBUG_MID);

	}


	/**
	 * Builds the argv for exec. The command and all parameters are merged into one quoted string
	 * that becomes the single argument after "-c" or "/c". For example, command /opt/x/run.sh with
	 * parameters "-a" and "b c" gives /bin/sh, -c, "/opt/x/run.sh" "-a" "b c". Each parameter
	 * becomes exactly one shell word, so on Unix options must be added one per addParam call.
	 */
	public String[] getOSDependentCmdLine() {
		RAS.entry(RASLevel.DEBUG_MID);
		ArrayList cmdLine = new ArrayList();

		Vector command = new Vector();
		command.add(this.command);

		command.addAll(parameters);

		if (isWindows) {
			/*
			 * On Windows we first invoke a Windows shell with "/c" as an
			 * argument and provide a command line (a string) as an argument to
			 * the command
			 */
			cmdLine.addAll(Arrays.asList(new String[] { "cmd", "/c" }));
			cmdLine.add(mergeStrings((String[])command.toArray(new String[] {})));
			RAS.traceText(RASLevel.DEBUG_MAX, "Windows platform");
		} else {
			/*
			 * On Unix, if an environment variable was given, "env" is used to
			 * set it before invoking the shell
			 */
			if (envUse) {
				cmdLine
						.addAll(Arrays.asList(new String[] { "env",
								envVariable + "=" + envValue, "/bin/sh", "-c" }));
				cmdLine.add(mergeStrings((String[])command.toArray(new String[] {})));
				RAS.traceText(RASLevel.DEBUG_MAX, "Unix platform + env");
			} else {
				cmdLine.addAll(Arrays.asList(new String[] { "/bin/sh", "-c" }));
				cmdLine.add(mergeStrings((String[])command.toArray(new String[] {})));
				RAS.traceText(RASLevel.DEBUG_MAX, "Unix platform");
			}
		}

		// Keeps the last built command line for tracing.
		this.cmdArray = cmdLine;

		RAS.traceText(RASLevel.DEBUG_MID, this.cmdArray.toString());

		RAS.exit(RASLevel.DEBUG_MID);
		return (String[])cmdLine.toArray(new String[] {});
	}


	/**
	 * Method to merge the entries in <code>tokens</code> array to a single <code>String</code>
	 * containing all entries. The arguments are surrounded with double quotes. Backslashes, double
	 * quotes, dollar signs and backquotes in the entries are escaped, so the shell expands nothing.
	 *
	 * @param tokens the entries to merge
	 * @return the merged command line
	 */
	protected static String mergeStrings(String[] tokens) {
		// Backslashes are doubled before quotes are escaped. In the other order, the backslash
		// added before each quote would be doubled again. For example, C:\a "b" becomes "C:\\a
		// \"b\"". Dollar signs and backquotes get a backslash last, so $HOME becomes \$HOME.
		RAS.entry(RASLevel.DEBUG_MAX, tokens);
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < tokens.length; i++) {
			if (i > 0) {
				sb.append(" ");
			}
			sb.append("\"");
			sb.append(tokens[i].replaceAll("\\\\", "\\\\\\\\").replaceAll(
					"\"", "\\\\\"").replaceAll("([$`])", "\\\\$1"));
			sb.append("\"");
		}
		RAS.traceText(RASLevel.DEBUG_MAX, sb.toString());
		RAS.exit(RASLevel.DEBUG_MAX);
		return sb.toString();
	}


	/**
	 * Sequentially adds command options to cmdToRun.
	 * Non-empty arguments are appended to the command line parameters.
	 * @param option_in The argument to be added to cmdToRun
	 * @param setAsPath Flag to indicate, if the option_in string represents a path (quoted on Windows)
	 */
	public void addParam(String option_in, boolean setAsPath) {
		RAS.entry(RASLevel.DEBUG_MAX, option_in);
		// Empty strings are dropped and null throws. On Windows a path is put in double quotes, so
		// the batch line keeps a path with spaces as one argument.
		if (option_in.length() != 0) {
			parameters.add(setAsPath && isWindows ? "\"" + option_in + "\"" : option_in);
		}
		RAS.exit(RASLevel.DEBUG_MAX);
	}


	/**
	 * Joins the shell prefix, command and parameters with single spaces. On Windows this is the
	 * line written to the temporary batch file, with the command and the path parameters quoted.
	 */
	public String getEntireCommandString() {
		RAS.entry(RASLevel.DEBUG_MID);

		ArrayList cmdLine = new ArrayList();

		if (isWindows) {
			cmdLine.addAll(Arrays.asList(new String[] { "cmd", "/c" }));
			// cmd /c drops the first and the last quote of its line, so the line gets one more pair.
			cmdLine.addAll(Arrays.asList(new String[] { "\"\"" + command + "\"" }));
			cmdLine.addAll(Arrays.asList(parameters.toArray()));
			cmdLine.add("\"");
		} else {
			if (envUse) {
				cmdLine.addAll(Arrays.asList(new String[] { "env", envVariable + "=" + envValue, "/bin/sh", "-c" }));
				cmdLine.addAll(Arrays.asList(new String[] { command }));
				cmdLine.addAll(Arrays.asList(parameters.toArray()));

			} else {
				cmdLine.addAll(Arrays.asList(new String[] { "/bin/sh", "-c" }));
				cmdLine.addAll(Arrays.asList(new String[] { command }));
				cmdLine.addAll(Arrays.asList(parameters.toArray()));
			}
		}

		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < cmdLine.size(); i++) {
			sb.append(cmdLine.get(i));
			if (i < cmdLine.size() - 1) {
				sb.append(" ");
			}
		}

		RAS.traceText(RASLevel.DEBUG_MID, new String(sb));

		RAS.exit(RASLevel.DEBUG_MID);
		return new String(sb);
	}


	/**
	 * Returns the path of the written script, or null when writing or the chmod wait fails.
	 * runCommand treats null as failure.
	 */
	private String createCommandFile() {
		RAS.entry(RASLevel.DEBUG_MID);
		FileOutputStream os = null;
		File temp = null;

		String temppath = null;
		PrintStream ps = null;

		try {
			temp = File.createTempFile(tmpFilePrefix, tmpFileSuffix);
			temppath = temp.getAbsolutePath();
			// The file is removed when the JVM exits, not when the command ends.
			temp.deleteOnExit();

			if (!debug) {
				temp.deleteOnExit();
			}

			os = new FileOutputStream(temp);
			ps = new PrintStream(os);

			/*
			 * If we run on Windows we have to turn echo off.
			 */
			if (isWindows) {
				// Keeps the batch lines themselves out of the captured standard output.
				ps.println("@ECHO OFF");
			}

			/*
			 * Write the CLI command to the temporary batch file.
			 */
			ps.println(this.getEntireCommandString());

			// Closed before the file is made executable or run, so its content is complete on
			// disk.
			os.close();

			/*
			 * On UNIX platforms we have to make the file executable
			 */
			if (!isWindows) {
				// Mode 700 gives only the owner access. waitFor ensures the mode is set before the
				// path is returned.
				Process p = Runtime.getRuntime().exec(new String[] {"/bin/chmod", "700", temp.getAbsolutePath()});
				p.waitFor();
			}

		} catch (IOException e) {
			RAS.traceText(RASLevel.DEBUG_MID, "Caught Exception [" + e + "]");
			temppath = null;
		} catch (InterruptedException e) {

			RAS.exception(e, "Caught Exception");
			temppath = null;
		}

		RAS.exit(RASLevel.DEBUG_MID);

		return temppath;

	}


	/**
	 * Method runs actual <code>CLI</code> command.
	 *
	 * @return Returns exit value of command that was executed.
	 *  
	 */
	public int runCommand() throws IOException, InterruptedException {

	    RAS.entry(RASLevel.DEBUG_MID);

		Process proc;
		// Stays -1 when the Windows batch file could not be created.
		int exitValue = -1;

		// Non-Windows platforms pass the argv straight to exec. Windows runs cmd /C on a temporary
		// batch file.
		if (!isWindows) {
			String[] cmdToExec = this.getOSDependentCmdLine();
			for (int k = 0; k < cmdToExec.length; k++) {
				RAS.traceText(RASLevel.DEBUG_MAX, cmdToExec[k]);
			}
			proc = Runtime.getRuntime().exec(cmdToExec);
			// launch EXE and grab stdout and stderr
			exitValue = ProcessOutputReader.collectOutput(proc, stdOut,
					stdErr, null);
		} else {
			// Windows
			// create a temporary file to execute it
			String tmpFile = createCommandFile();
			if (tmpFile != null) {
				commandArray[2] = tmpFile;
				proc = Runtime.getRuntime().exec(commandArray, null, null);

				// launch EXE and grab stdout and stderr
				exitValue = ProcessOutputReader.collectOutput(proc, stdOut,
						stdErr, null);
			} else {
				RAS.traceText(RASLevel.DEBUG_MAX, "There was problem with temporary batch file creation !");
			}
		}

		RAS.exit(RASLevel.DEBUG_MID);
		return exitValue;

	} // runCommand


	public String getStdOut() {
		return stdOut.toString();
	}


	public String getStdErr() {
		return stdErr.toString();
	}


	/**
	 * Runs the given executor, not this one, and traces its output. IOException and
	 * InterruptedException are logged and turned into -1 instead of being thrown.
	 */
	public int executeCliCmd(CLIExecutorUsingFile cmdExec) {

    	RAS.traceText(RASLevel.DEBUG_MID, "Command [" + cmdExec.getEntireCommandString() + "]");

    	int rc = -1;

    	try {
		    rc = cmdExec.runCommand();

		    String stdOut = cmdExec.getStdOut();
		    String stdErr = cmdExec.getStdErr();

		    RAS.traceText(RASLevel.DEBUG_MID, "Return Code [" + rc + "]");
		    RAS.traceText(RASLevel.DEBUG_MID, "--- Start STDOUT -::::--");
		    RAS.traceText(RASLevel.DEBUG_MID, stdOut);
		    RAS.traceText(RASLevel.DEBUG_MID, "--- End STDOUT ---");
	        RAS.traceText(RASLevel.DEBUG_MID, "--- Start STDERR ---");
	        RAS.traceText(RASLevel.DEBUG_MID, stdErr);
	        RAS.traceText(RASLevel.DEBUG_MID, "--- End STDERR ---");

	        return rc;
	    } catch (IOException e) {
	        RAS.exception(e, "IOException from CLIExecutor");
	    } catch (InterruptedException e) {
	        RAS.exception(e, "InterruptedException from CLIExecutor");
	    }

	    RAS.traceText(RASLevel.DEBUG_MID, "Return Code [ -1 ]");
    	return -1;
	}
	

	/**
	 * Manual test that runs manageprofiles with fixed sample arguments and prints the exit value
	 * and output.
	 */
	public static void main(String[] args) throws IOException, InterruptedException {
		// Test:
		if (Utils.isWindows()){
			CLIExecutorUsingFile ce = new CLIExecutorUsingFile("c:\\ewas test\\data\\cnpsj\\bin\\manageprofiles.bat");
			
			ce.addParam("-create -templatePath", false);
		    ce.addParam("c:\\ewas test\\data\\cnpsj\\profileTemplates\\default", true);
		    ce.addParam("-profileName ITMProfile -profilePath", false);
		    ce.addParam("c:\\ewas test\\data\\cnpsj\\profiles\\ITMProfile", true);
		    ce.addParam("-nodeName ITMNode -hostName testhost.example -cellName ITMCell -isDefault -serverName ITMServer -portsFile", false);
		    ce.addParam("c:\\ewas test\\data\\cnpsj\\scripts\\portdef.props", true);
			
			int retCode = ce.runCommand();
			
			System.out.println("CLI returned exit value: " + retCode);
			System.out.println("execute(). CLI returned stdout: " + ce.getStdOut());
			System.out.println("execute(). CLI returned stderr: " + ce.getStdErr());

		} else {
			CLIExecutorUsingFile ce = new CLIExecutorUsingFile("/opt/IBM/ITM3/li6263/iw/bin/manageprofiles.sh", "COSTAM", "costam");
			
			ce.addParam("-create", false);
			ce.addParam("-templatePath", false);
			ce.addParam("/opt/IBM/ITM3/li6263/iw/profileTemplates/default", false);
			ce.addParam("-profileName", false);
			ce.addParam("ITMProfile", false);
			ce.addParam("-profilePath", false);
			ce.addParam("/opt/IBM/ITM3/li6263/iw/profiles/ITMProfile", false);
			ce.addParam("-nodeName", false);
			ce.addParam("ITMNode", false);
			ce.addParam("-hostName", false);
			ce.addParam("-cellName", false);
			ce.addParam("ITMCell", false);
			ce.addParam("-isDefault", false);
			ce.addParam("-serverName", false);
			ce.addParam("ITMServer", false);
			ce.addParam("-portsFile", false);
			ce.addParam("/opt/IBM/ITM3/li6263/iw/scripts/portdef.props", false);
			
			System.out.println(ce.getEntireCommandString());
	
			int retCode = ce.runCommand();
			
			System.out.println("CLI returned exit value: " + retCode);
			System.out.println("execute(). CLI returned stdout: " + ce.getStdOut());
			System.out.println("execute(). CLI returned stderr: " + ce.getStdErr());
		}
	}
}
