package com.ibm.tivoli.itm.WASIH855.common;

import com.ibm.tivoli.itm.WASIH855.ras.RAS;
import com.ibm.tivoli.itm.WASIH855.ras.RASLevel;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Class used by ProcessRunner class to implement streaming information
 * between threads.
 * 
 * @see com.ibm.tivoli.itm.WASIH855.common.ProcessRunner
 */
public class StreamRewriter implements Runnable{
	
	private OutputStream out;
	private InputStream in;
	private String name;
	/**
	 * Set by stop(); both loops check it before each read. Volatile, so the copying thread sees it.
	 */
	private volatile boolean stop = false;
	private boolean blocking = true;
	
	/**
	 * Constructor initializing OutputStream and InputStream instances 
	 * to perform streaming data between threads 
	 * 
	 * @param in Stream to read
	 * @param out Stream to write
	 * @param name Name associated with the rewriter
	 */	
	public StreamRewriter(InputStream in, OutputStream out, String name ){
		// this(...) must be the first statement, so this trace entry follows the delegate's own
		// entry and exit.
		this(in, out, name, true);
		RAS.entry(RASLevel.DEBUG_MAX, new Object[] { in, out, name });
		
		RAS.exit(RASLevel.DEBUG_MAX);
	}

	/** 
	 * Constructor initializing OutputStream and InputStream instances to perform 
	 * streaming data between threads 
	 * 
	 * @param in Stream to read
	 * @param out Stream to write
	 * @param name Name associated with the rewriter
	 * @param blocking blocking mode. When blocking is true it will use blocking
	 * 		  read/write. When false it will use nonblocking read/write
	 */		
	public StreamRewriter(InputStream in, OutputStream out, String name, boolean blocking ){
		RAS.entry(RASLevel.DEBUG_MAX, new Object[] { in, out, name, new Boolean(blocking)});
		this.out = out;
		this.in = in;
		this.name = name;
		this.blocking = blocking;
		RAS.exit(RASLevel.DEBUG_MAX);
	}


	public void run() {
		RAS.entry(RASLevel.DEBUG_MAX);
		if(blocking){
			runWithBlockingIO();
		}else{
			runWithNonBlockingIO();
		}
		RAS.exit(RASLevel.DEBUG_MAX);
	}

	private void runWithBlockingIO(){
		RAS.entry(RASLevel.DEBUG_MAX);
        int ret = -1;
        // A 32-byte buffer, flushed after every write, passes prompts and partial lines through at
        // once.
        byte[] b = new byte[32];
        try {
        	// Ends on stop, end of stream (-1) or a zero-length read. stop is only checked between
        	// reads, so a thread blocked in read() keeps waiting for data or end of stream.
        	while( !stop && (ret=in.read(b)) > 0 ){
        		out.write(b,0,ret);
        		out.flush();
        	}
        } catch (IOException e) {
            //Relog Exception
			RAS.exception(e, "["+name+"] Cant read input stream or write to output stream" );
        } 
        RAS.exit(RASLevel.DEBUG_MAX);
    }
	
	private void runWithNonBlockingIO(){
		RAS.entry(RASLevel.DEBUG_MAX);

        int ret = -1;
        byte[] b = new byte[32];
        try {
        	while( !stop ){
	        	// poll until data is available or stop is requested
	        	while ( !stop && in.available() <= 0 ){
	        		try{
		        		// wait() requires holding this object's monitor.
		        		synchronized (this) {
		        			wait(200);
						}
	        		}catch(InterruptedException ex){
	        			
	        		}
	        	}
	        	if(stop) {
	        		break;
	        	}
	        	ret = in.read(b);
	        	
	        	// -1 at end of stream ends the loop.
	        	if(ret <= 0){
	        		break;
	        	}
	        	
	    		out.write(b,0,ret);
	    		out.flush();
        	}
        } catch (IOException e) {
            //Relog Exception
			RAS.exception(e, "["+name+"] Cant read input stream or write to output stream" );
        } 

        RAS.exit(RASLevel.DEBUG_MAX);
    }
    
	/**
	 * Method responsible for stopping thread that interacts with user.
	 */
	public void stop(){
		RAS.entry(RASLevel.DEBUG_MAX);
		stop = true;
		synchronized(this){
			// Wakes a thread in wait(200) so it sees stop at once instead of after the timeout.
			this.notifyAll();
		}
		RAS.exit(RASLevel.DEBUG_MAX);
	}
}
