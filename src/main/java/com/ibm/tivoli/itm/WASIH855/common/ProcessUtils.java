package com.ibm.tivoli.itm.WASIH855.common;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class ProcessUtils {

	/**
	 * Both commands print one "name=value" line per variable to stdout.
	 */
	private static final String SET_COMMAND_WINDOWS = "cmd /c set";
	private static final String ENV_COMMAND_UNIX = "env";
	/**
	 * Decided once at class load; any os.name beginning with "Windows" matches.
	 */
	private static boolean isWindows = System.getProperty("os.name").toLowerCase().startsWith("windows");
	
	/**
	 * Get environmental variables as String array.
	 * 
	 * @return the array of environmental variables, one "name=value" line per element
	 * @throws IOException if process couldn't be created
	 * @throws InterruptedException if process was interrupted while waiting for it to finish
	 */
	public static String[] getEnvsAsArray() throws IOException, InterruptedException{
		// The environment is read from a child process's output, which a StreamReader decodes as
		// UTF-8. Every output line is kept, so a multi-line value yields extra elements without
		// '='.
		String[] result = new String[0];
		List<String> envLines = new ArrayList<String>();
		ProcessExecutionResult ret = ProcessRunner.runProcess(isWindows?SET_COMMAND_WINDOWS:ENV_COMMAND_UNIX);
		
		BufferedReader reader = new BufferedReader(new StringReader(ret.getStdout().toString()));
		String line;
		while ((line = reader.readLine()) != null)
		{
			envLines.add(line);
		}
		// Passing the zero-length array makes toArray return a new String[] sized to the list.
		result = envLines.toArray(result);
		
		return result;
	}
	
	
	/**
	 * Converts environmental variables to java properties object.
	 * 
	 * @return the object holding environmental variables mapped as java properties
	 * @throws IOException if process couldn't be created
	 * @throws InterruptedException if process was interrupted while waiting for it to finish
	 */
	public static Properties getEnvsAsProperties() throws IOException, InterruptedException{
		Properties result = new Properties();

		ProcessExecutionResult ret = ProcessRunner.runProcess(isWindows?SET_COMMAND_WINDOWS:ENV_COMMAND_UNIX);
		
		BufferedReader reader = new BufferedReader(new StringReader(ret.getStdout().toString()));
		String line;
		while ((line = reader.readLine()) != null)
		{
			// Splits at the first '=', so values may contain '='. Example: "A=b=c" gives key "A"
			// and value "b=c".
			int equalIndex = line.indexOf("=");
			// skip continuation lines of multi-line values
			if (equalIndex < 0) {
				continue;
			}
			
			// A repeated name keeps its last value.
			result.setProperty(line.substring(0, equalIndex), line.substring(equalIndex + 1));
		}

		return result;
	}
}
