package com.ibm.tivoli.itm.WASIH855.common;

import com.ibm.tivoli.itm.WASIH855.ras.RAS;
import com.ibm.tivoli.itm.WASIH855.ras.RASLevel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;

/**
 * Class used by ProcessRunner class to read process streams, replacing broken UTF characters. They prevent
 * BufferedReader class from proper reading streams.
 * 
 * @see com.ibm.tivoli.itm.WASIH855.common.ProcessRunner
 */
public class StreamReader implements Runnable {

		private InputStream is;
		private CharsetDecoder cd;
		private StringBuffer buffer;
		private boolean ignoreOutput = false;
		private Charset charset;

		/**
		 * Lines are rejoined with this host's separator. "\r\n" from the child thus becomes the
		 * local separator, and a last line without a newline gains one.
		 */
		private static final String lineSeperator = System.getProperty("line.separator");
		
		/**
		 * Constructor initializing InputStream instance to be read and set StringBuffer to keep info read from stream. 
		 * 
		 * @param is Stream to be read
		 * 
		 * @param ignoreOutput if true, read data is not stored
		 *
		 * @param charset charset used to translate InputSream to text, UTF-8 if null
		 * 
		 * @param name Name associated with the reader
		 */
		public StreamReader(InputStream is, boolean ignoreOutput, Charset charset , String name) {
			this.is = is;
			this.ignoreOutput = ignoreOutput;
			this.charset = charset;
			buffer = new StringBuffer();
			// A null charset means UTF-8, not the platform default.
			if(charset == null){
				this.charset = Charset.forName("UTF-8");
			}
			// Only malformed input becomes U+FFFD; unmappable input keeps the decoder's default
			// REPORT action.
			cd = this.charset.newDecoder();
			//replace broken UTF characters
			cd.onMalformedInput(CodingErrorAction.REPLACE);
		}


	/** Constructor initializing InputStream instance to be read.
	 * 
	 * @param is Stream to be read
	 * 
	 * @param name Name associated with the reader
	 */
		public StreamReader( InputStream is, String name ){
			this(is, false, null, name);
		}
		
	/** Constructor initializing InputStream instance to be read.
	 * 
	 * @param is Stream to be read
	 */

		public StreamReader( InputStream is ){
			this(is, false);
		}
	
	/** Constructor initializing InputStream instance to be read.
	 * 
	 * @param is Stream to be read
	 *
	 * @param ignoreOutput if true, read data is not stored
	 */
		public StreamReader( InputStream is,  boolean ignoreOutput ){
			this(is, ignoreOutput,null);
		}

	/** Constructor initializing InputStream instance to be read.
	 * 
	 * @param is Stream to be read
	 * 
	 * @param ignoreOutput if true, read data is not stored
	 * 
	 * @param charset charset used to translate InputSream to text, UTF-8 if null
	 */
		public StreamReader( InputStream is, boolean ignoreOutput, Charset charset ){
			this(is, ignoreOutput, charset,"");
		}
		
	/** Constructor initializing InputStream instance to be read.
	 * 
	 * @param is Stream to be read
	 * 
	 * @param name Name associated with the reader
	 * 
	 * @param ignoreOutput if true, read data is not stored
	 */
		public StreamReader( InputStream is, String name, boolean ignoreOutput ){
			this(is, ignoreOutput, null, name);
		}

	public void run() {
		
		RAS.entry(RASLevel.DEBUG_MAX);
        BufferedReader br = new BufferedReader(new InputStreamReader(is,cd));
        String line = null;
        try {
            while ( (line = br.readLine()) != null){
            	// With ignoreOutput the stream is still read to the end, so the child never blocks
            	// on a full pipe, but nothing is kept.
            	if(!ignoreOutput){
            		buffer.append(line );
            		buffer.append(lineSeperator);
            	}
            }
        } catch (IOException e) {
            //Relog Exception
            RAS.exception(e);
        } finally {
            if ( br != null )
                try {
                    br.close();
                } catch (IOException e) {
                    //ignore
                }
        }
        RAS.exit(RASLevel.DEBUG_MAX);
    }

	/**
	 * Method returning StringBuffer holding all data from read InputStream.
	 * 
	 * @return StingBuffer holding data red from InputStream
	 */
	public StringBuffer getStringBuffer() {
		// Returns the buffer that run() appends to; it is complete only after the thread has
		// ended.
		return buffer;
	}
}
