package com.ibm.tivoli.itm.WASIH855.common;

import java.io.File;
import java.io.IOException;

/**
 * This class implements functionality allowing to run an operating system process 
 * from Java code. It provides a set of runProcess(..) method versions, allowing to
 * run process specified by path to file, or specified by system command and by its parameters,
 * in synchronous and asynchronous (non-blocking) mode. Moreover, it allows to provide list of
 * environmental variables for process or to pass specified directory as working directory
 * for process. The output of the process can be ignored with the ignoreOutput parameter of
 * runProcess(...) method. ProcessRunner class returns ProcessExecutionResult object
 * holding process exit value, process representation, its standard output stream content
 * and its error stream content.
 *
 * @see com.ibm.tivoli.itm.WASIH855.common.ProcessExecutionResult
 * 
 */
public class ProcessRunner {
	
	/**	
	 * Run process specified by file path in synchronous mode.
	 * 
	 * @param cde full path to file representing process
	 * 
	 * @return object of class ProcessExecutionResult holding process exit value, its strandard output stream content,
	 * its error stream content and process representation
	 * 
	 * @see ProcessExecutionResult
	 * 
	 * @throws IOException if process couldn't be created
	 * @throws InterruptedException if process was interrupted while waiting for it to finish
	 * 
	 */
	public static ProcessExecutionResult runProcess(String cde)  throws IOException, InterruptedException{
		// Runtime.exec(String) splits the command on whitespace, so a path containing spaces
		// becomes several arguments. The String[] forms avoid that.
		Process proc = Runtime.getRuntime().exec(cde);
		return executeProcess(proc, false, false);
	}
	
	/**	
	 * Run process specified by command and parameters in synchronous mode.
	 * 
	 * @param cde command specifying process
	 * 
	 * @return object of class ProcessExecutionResult holding process exit value, its strandard output stream content,
	 * its error stream content and process representation
	 * 
	 * @see ProcessExecutionResult
	 * 
	 * @throws IOException if process couldn't be created
	 * @throws InterruptedException if process was interrupted while waiting for it to finish
	 * 
	 */
	public static ProcessExecutionResult runProcess(String[] cde) throws IOException, InterruptedException{
		// Each array element is passed as one argument, without splitting.
		Process proc = Runtime.getRuntime().exec(cde);
		return executeProcess(proc, false, false);
	}

	/**	
	 * Run process specified by file path in synchronous mode and with exported list of environmental variables
	 * (necessary for some files e.g. IBM WebSphere command scripts allowing to start server or create profile).
	 * 
	 * @param cde full path to file representing process
	 * @param envs list of environmental variables
	 * 
	 * @return object of class ProcessExecutionResult holding process exit value, its strandard output stream content,
	 * its error stream content and process representation
	 * 
	 * @see ProcessExecutionResult
	 * 
	 * @throws IOException if process couldn't be created
	 * @throws InterruptedException if process was interrupted while waiting for it to finish
	 * 
	 */
	public static ProcessExecutionResult runProcess(String cde, String[] envs)  throws IOException, InterruptedException{
		// A non-null envs ("name=value" entries) replaces the child's whole environment; null
		// makes the child inherit this process's environment.
		Process proc = Runtime.getRuntime().exec(cde, envs);
		return executeProcess(proc, false, false);
	}
	
	/**	
	 * Run process specified by command and parameters in synchronous mode and with exported list of environmental 
	 * variables (necessary for some files e.g. IBM WebSphere command scripts allowing to start server or create profile).
	 * 
	 * @param cde command specifying process
	 * @param envs list of environmental variables
	 * 
	 * @return object of class ProcessExecutionResult holding process exit value, its strandard output stream content,
	 * its error stream content and process representation
	 * 
	 * @see ProcessExecutionResult
	 * 
	 * @throws IOException if process couldn't be created
	 * @throws InterruptedException if process was interrupted while waiting for it to finish
	 * 
	 */
	public static ProcessExecutionResult runProcess(String[] cde, String[] envs)  throws IOException, InterruptedException{
		Process proc = Runtime.getRuntime().exec(cde, envs);
		return executeProcess(proc, false, false);
	}
	
	/**	
	 * Run process specified by file path in synchronous mode and with exported list of environmental variables
	 * (necessary for some files e.g. IBM WebSphere command scripts allowing to start server or create profile) and
	 * with working directory set to directory given as argument.
	 * 
	 * @param cde full path to file representing process
	 * @param envs list of environmental variables
	 * @param dir working directory for executed process
	 * 
	 * @return object of class ProcessExecutionResult holding process exit value, its strandard output stream content,
	 * its error stream content and process representation
	 * 
	 * @see ProcessExecutionResult
	 * 
	 * @throws IOException if process couldn't be created
	 * @throws InterruptedException if process was interrupted while waiting for it to finish
	 * 
	 */
	public static ProcessExecutionResult runProcess(String cde, String[] envs, File dir)  throws IOException, InterruptedException{
		// A null dir runs the child in the current directory of this JVM.
		Process proc = Runtime.getRuntime().exec(cde, envs, dir);
		return executeProcess(proc, false, false);
	}
	
	/**	
	 * Run process specified by command and parameters in synchronous mode and with exported list of environmental 
	 * variables (necessary for some files e.g. IBM WebSphere command scripts allowing to start server or create profile)
	 * and with working directory set to directory given as argument.
	 * 
	 * @param cde command specifying process
	 * @param envs list of environmental variables
	 * @param dir working directory for executed process
	 * 
	 * @return object of class ProcessExecutionResult holding process exit value, its strandard output stream content,
	 * its error stream content and process representation
	 * 
	 * @see ProcessExecutionResult
	 * 
	 * @throws IOException if process couldn't be created
	 * @throws InterruptedException if process was interrupted while waiting for it to finish
	 * 
	 */
	public static ProcessExecutionResult runProcess(String[] cde, String[] envs, File dir)  throws IOException, InterruptedException{
		Process proc = Runtime.getRuntime().exec(cde, envs, dir);
		return executeProcess(proc, false, false);
	}
	
	/**	
	 * Run process specified by file path in asynchronous mode.
	 * 
	 * @param cde full path to file representing process
	 * 
	 * @return object of class ProcessExecutionResult holding process exit value, its strandard output stream content,
	 * its error stream content and process representation
	 * 
	 * @see ProcessExecutionResult
	 * 
	 * @throws IOException if process couldn't be created
	 * @throws InterruptedException if process was interrupted while waiting for it to finish
	 * 
	 */
	public static ProcessExecutionResult runProcessInBackground(String cde)  throws IOException, InterruptedException{
		// Does not wait: the result is -1, and the returned buffers may still be filling.
		Process proc = Runtime.getRuntime().exec(cde);
		return executeProcess(proc, true, false);
	}
	
	/**	
	 * Run process specified by command. Allows to choose whether to wait for the process
	 * and whether its output should be kept.
	 * 
	 * @param cde command specifying process
	 * @param daemon if true - the method does not wait for the process to finish and the returned
	 * ProcessExecutionResult object holds default value (-1) of result. If false - the method waits
	 * for the process and returns its exit value
	 * @param ignoreOutput if true - standard output and error streams are read but not stored
	 * 
	 * @return object of class ProcessExecutionResult holding process exit value, its strandard output stream content,
	 * its error stream content and process representation
	 * 
	 * @see ProcessExecutionResult
	 * 
	 * @throws IOException if process couldn't be created
	 * @throws InterruptedException if process was interrupted while waiting for it to finish
	 * 
	 */
	public static ProcessExecutionResult runProcess(String cde, boolean daemon, boolean ignoreOutput)  throws IOException, InterruptedException{
		Process proc = Runtime.getRuntime().exec(cde);
		return executeProcess(proc, daemon, ignoreOutput);
	}

	/**
	 * Run process specified by command and parameters in synchronous mode. Allows to pass to running process data
	 * comming from user (terminal) to allow the process to interact with user via it terminal. 
	 * 
	 * @param cde command specifying process
	 * 
	 * @return exitcode of process
	 * 
	 * @see ProcessExecutionResult
	 * 
	 * @throws IOException if process couldn't be created
	 * @throws InterruptedException if process was interrupted while waiting for it to finish
	 * 
	 */	
	public static int runProcessAndIntearctWithUser(String[] cde) throws IOException, InterruptedException{
		// Copies the child's stdout and stderr to this process's console and the console input to
		// the child, until the child exits. Returns the exit code.
		Process process = Runtime.getRuntime().exec(cde);

		// The output rewriters use blocking reads and end when the child closes its streams.
		StreamRewriter streamRewriterStdout = new StreamRewriter(process.getInputStream(), System.out, "stdout", true);
		StreamRewriter streamRewriterStderr = new StreamRewriter(process.getErrorStream(), System.err, "stderr", true);
		// stdin uses polling mode so stop() can end it. A blocking read on System.in would not
		// return after the child exits, and the join below would not finish.
		StreamRewriter streamRewriterStdin =  new StreamRewriter(System.in, process.getOutputStream(), "stdin", false);

		Thread threadStdoutWriter = new Thread(streamRewriterStdout);
		Thread threadStderrWriter = new Thread(streamRewriterStderr);
		Thread threadStdinWriter = new Thread(streamRewriterStdin);
		
		// Start threads
		threadStdoutWriter.start();
		threadStderrWriter.start();
		threadStdinWriter.start();
		
		// The stdin rewriter is stopped only after the child has exited, so console input reaches
		// the child for its whole run.
		// Wait for process completion
		int result = process.waitFor();
		// Tell threads to stop
		streamRewriterStdin.stop();

		// Wait threads to die
		threadStderrWriter.join();
		// stop() wakes the stdin thread, so it leaves its poll loop without waiting out the 200 ms
		// timeout.
		threadStdoutWriter.join();
		threadStdinWriter.join();
		return result;
	}

	/**
	 * Executes, waits for completion (unless daemon is requested), and returns process information.
	 * 
	 * @param process reference to process to be executed
	 * @param daemon if true - do not wait for the process to finish
	 * @param ignoreOutput if true - output of the process is not stored
	 * 
	 * @return information about process execution
	 * 
	 * @throws InterruptedException if process was interrupted while waiting for it to finish
	 * 
	 */	
	private static ProcessExecutionResult executeProcess(Process process, boolean daemon, boolean ignoreOutput)  throws InterruptedException{
		// Delegates with sudo false.
		return executeProcess(process, daemon, ignoreOutput, false);
	}
	
	/**	
	 * Execute, wait for completion (unless daemon is requested), and return process information.
	 * 
	 * @param process reference to process to be executed
	 * @param daemon if true - do not wait for the process to finish
	 * @param ignoreOutput if true - output of the process is not stored
	 * 
	 * @return information about process execution
	 * 
	 * @throws InterruptedException if process was interrupted while waiting for it to finish
	 * 
	 */
	private static ProcessExecutionResult executeProcess(Process process, boolean daemon, boolean ignoreOutput, boolean sudo)  throws InterruptedException{
		// Create readers for the standard output and error streams of the command
		StreamReader stdout = new StreamReader(process.getInputStream(), "STDOUT", ignoreOutput);
		StreamReader stderr = new StreamReader(process.getErrorStream(), "STDERR", ignoreOutput);

		// Use threads so we don't block on IO
		Thread threadOut = new Thread(stdout);
		Thread threadErr = new Thread(stderr);
		// Daemon threads keep a reader blocked on an open pipe from holding the JVM alive, which
		// matters when the process is not waited for.
		threadErr.setDaemon(true);
		threadOut.setDaemon(true);
		
		// Start readers
		threadErr.start();
		threadOut.start();
		
		int result = -1;
		// Wait for process completion (if daemon requested, result stays -1)
		if (!daemon ) {
			// Both readers run before waitFor, so a child that fills a pipe cannot stall. The
			// joins make the buffers complete before they are returned.
			result = process.waitFor();
			threadErr.join();
			threadOut.join();
		} 
		
		// In daemon mode the buffers are returned while the reader threads may still append to
		// them.
		return new ProcessExecutionResult(result, stdout.getStringBuffer(), stderr.getStringBuffer(), process);	
	}
}
