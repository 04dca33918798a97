package com.ibm.tivoli.itm.WASIH855.common;

/**
 * Class holding information about execution of process. Defined methods are used to get process result,
 * standard output stream content, and standard error stream content.
 *
 * @see com.ibm.tivoli.itm.WASIH855.common.ProcessRunner
 */
public class ProcessExecutionResult 
{
	/* Process exit value */
	private int result;
	/** Process standard output stream content */
	private StringBuffer stdout;
	/** Process standard error stream content */
	private StringBuffer stderr;
	/** Process representation */
	private Process process;
	
	/**
	 * Constructor for execution result comprising process exit value,
	 * standard output and error streams contents, and reference to process.
	 * 
	 * @param result exit value
	 * @param stdout content of process stadard output stream
	 * @param stderr content of process stadard error stream
	 * @param process process representation
	 */
	public ProcessExecutionResult(int result, StringBuffer stdout, StringBuffer stderr, Process process) {
		this.result = result;
		this.stdout = stdout;
		this.stderr = stderr;
		this.process = process;
	}
	
	/**
	 * Leaves process null, so getProcess() returns null for results built this way.
	 */
	public ProcessExecutionResult(int result, StringBuffer stdout, StringBuffer stderr) {
		this.result = result;
		this.stdout = stdout;
		this.stderr = stderr;
	}
	
	/**
	 * Return process exit value.
	 * 
	 * @return process exit value
	 */
	public int getResult() {
		// Holds -1 when the run did not wait for the process, as in runProcessInBackground.
		return result;
	}

	/**
	 * Returns process standard output stream content;
	 * 
	 * @return process standard output stream content
	 */
	public StringBuffer getStdout() {
		// Returns the very buffer passed in, not a copy. After a non-waiting run, a reader thread
		// may still be appending to it.
		return stdout;
	}
	
	/**
	 * Return process standard error stream content;
	 * 
	 * @return process standard error stream content
	 */
	public StringBuffer getStderr() {
		return stderr;
	}
	
	/**
	 * Returns process representation
	 * 
	 * @return process representation
	 */
	public Process getProcess(){
		return process;
	}
}
