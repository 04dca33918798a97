package com.ibm.tivoli.itm.WASIH855.common;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** 
* Class that reads the output of a Process in a separate thread.
* Use this class whenever you intend to read output of Process.
* Refer to {@link Process#getInputStream() Process.getInputStream} method. 
* 
*/
public class ProcessOutputReader extends Thread {

    public static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor\n5724-I01\n(C) Copyright Example Vendor Inc. 2003.  All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor Inc.";
	
    /**
     * If there was an IOException it will be stored here.
     * Use validate() to get the exception thrown.
     */
    private IOException ex;
    
    /**
     * The input stream to read data from.
     */
    private InputStream is;
    
    /**
     * The string buffer to store the output of an application.
     */
    private StringBuffer buf;

    /**
     * Creates an object to read the input from a Process in a
     * separate thread and store it in a StringBuffer.
     *
     * @param is       the InputStream to read the process output from.
     * @param buf      the StringBuffer to store the process output into.
     */
    public ProcessOutputReader(InputStream is, StringBuffer buf) {
        this.is = is;
        this.buf = buf;
    }

    /**
     * <code>run()</code> reads the process output until it won't hit
     * the EOF of the stream. It will write the results to the
     * StringBuffer which was passed during the construction.
     */
    public void run() {
        // Each byte is appended as one char without charset decoding. Example: byte 0xE9 becomes
        // U+00E9, so multi-byte text is not joined into single characters.
        int c;
        try {
            while ((c = is.read()) != -1) {
                buf.append((char) c);
            }
            is.close();

        } catch (IOException e) {
            // Stored instead of thrown, since run() cannot throw a checked exception; validate()
            // rethrows it.
            this.ex = e;
        }
    }
    
    /**
     * Use this method to validate if the output thread
     * was executed without any errors.
     * If an exception occurred while reading the process output
     * in run() it will be saved and rethrown by this method.
     * 
     * @throws IOException thrown if an error occurred
     *                     while running the thread.
     */
    public void validate() throws IOException {
        // Only reliable after the thread has been joined, because ex is written by the reader
        // thread.
        if (this.ex != null) {
            throw this.ex;
            }
    }    
    
    /** Convenience method for the common case of 
     * running an external process from Java and collecting the output
     * from both stdout and stderr.
     * 
     * @param p  the process you're for which you're interested in output
     * @param out  a buffer to put stdout content of process
     * @param err  a buffer to put stderr content of process
     * @return  the exit status of the process as returned by Process.exitValue().
     *   The stdout and stderr contents of the program will be returned in the 
     *   out and err StringBuffers given as arguments to the method.
     */  
    public static int collectOutput(Process p, StringBuffer out, StringBuffer err) throws IOException, InterruptedException {
    	// A null stdin means nothing is written to the process.
    	return collectOutput(p, out, err, null);
    }

    /** Convenience method for the common case of 
     * running an external process from Java and collecting the output
     * from both stdout and stderr.
     * 
     * @param p  the process you're for which you're interested in output
     * @param out  a buffer to put stdout content of process
     * @param err  a buffer to put stderr content of process
     * @param stdin a string to be written to stdin stream of process. Skipped if null or empty
     * @return  the exit status of the process as returned by Process.exitValue().
     *   The stdout and stderr contents of the program will be returned in the 
     *   out and err StringBuffers given as arguments to the method.
     */
    public static int collectOutput(Process p, StringBuffer out, StringBuffer err, String stdin) throws IOException, InterruptedException {

    	// launch a thread to read stdout
		ProcessOutputReader stdoutReader = new ProcessOutputReader(p.getInputStream(), out);
		// Both readers start before stdin is written and before waitFor. This way a child that
		// fills its stdout or stderr pipe cannot block while this thread waits.
		stdoutReader.start();
	
		// launch a thread to read stderr
		ProcessOutputReader stderrReader = new ProcessOutputReader(p.getErrorStream(), err);
		stderrReader.start();

    	//Write input if provided
    	if (stdin != null && stdin.length() > 0) {
            logEvent("Exec stdin: " + stdin);
            OutputStream stdinStream = p.getOutputStream();
            stdinStream.write(stdin.getBytes());
            stdinStream.flush();
            // Closing the stream gives the child end of input. getBytes() uses the platform
            // default charset.
            stdinStream.close();
		}

        //wait for process to finish
        logEvent("Waiting for exec to finish...");
    	p.waitFor();
    	int exitValue = p.exitValue();
        logEvent("Exec returned exit value: "+exitValue);

        //wait for stdout thread to finish
        logEvent("Waiting for stdout reading thread to die...");
        // The joins come after waitFor, so both buffers hold everything written before the pipes
        // closed when they are logged and returned.
        stdoutReader.join();
        logEvent("Exec returned stdout: "+out.toString());

        //wait for stderr thread to finish
        logEvent("Waiting for stderr reading thread to die...");
        stderrReader.join();
        logEvent("Exec returned stderr: "+err.toString());

        //this will throw if there was a problem
		stdoutReader.validate();
		// Runs only after both joins. If both readers failed, the stdout exception is the one
		// thrown.
		stderrReader.validate();

    	
    	return exitValue;
	}
    
    /**
     * Does nothing; the strings passed in are still built at every call.
     */
    private static void logEvent(String param){
    	//can be implemented to forward some data for logger  
    }

}
