package com.ibm.tivoli.itm.WASIH855.common;

import com.ibm.tivoli.itm.WASIH855.ras.RAS;
import com.ibm.tivoli.itm.WASIH855.ras.RASLevel;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;
import java.util.Vector;

public class GeneralUtil
{
	/**
	 * load properties from a file
	 * @param filePathName
	 */
	public static Properties readProperties(String filePathName)
	{
		// Returns null when the file cannot be opened. If loading fails after opening, the
		// Properties read so far are returned, and the file is closed all the same.
		RAS.entry(RASLevel.DEBUG_MID, filePathName);
		Properties props = null;
		InputStream inStream = null;
		try
		{
			// create a FileInputStream object
			inStream = new FileInputStream(filePathName);
			props = new Properties();
			props.load(inStream); //map the properties to the file

		} catch(Exception e)
		{
			RAS.exception(e);
			e.printStackTrace();		
		} finally
		{
			Utils.closeQuietly(inStream); //close fileInputStream
		}
		RAS.exit(RASLevel.DEBUG_MID);
		return props;
	}

	/**
	 * save the properties
	 * 
	 * @param strPropFileName
	 * @param props
	 * @return false when the file could not be written
	 */
	public static boolean saveProperties(String strPropFileName, Properties props)
	{
		RAS.entry(RASLevel.DEBUG_MID);
		boolean rc = true;
		OutputStream propFileOutStream = null;
		try
		{
			propFileOutStream = new FileOutputStream(strPropFileName);
			// Properties.store writes the empty comment as a header line, followed by a date
			// comment.
			props.store(propFileOutStream, "");
		} catch(FileNotFoundException e)
		{
			RAS.exception(e);
			e.printStackTrace();
			rc = false;
		} catch(IOException e)
		{
			RAS.exception(e);
			e.printStackTrace();
			rc = false;
		} finally
		{
			// Runs after a failed store as well, so the stream is closed on every path that opened
			// it.
			if(propFileOutStream != null)
			{
				try
				{
					propFileOutStream.close();
				} catch(IOException e)
				{
					RAS.exception(e);
					rc = false;
				}
			}
		}

		RAS.exit(RASLevel.DEBUG_MID, rc);
		return rc;
	}

	/**
	 * @param delim
	 * @param inString
	 * @return the parts of inString between delimiters; empty if inString is null
	 */
	public static	Vector splitVector(int delim, String inString) {
		// delim is a character code. With ',' the string "a,,b," gives ["a", "", "b", ""], and ""
		// gives [""]. Empty parts are kept, so the result always has one element more than there
		// are delimiters.
		RAS.entry(RASLevel.DEBUG_MID, new Integer(delim), inString);
		Vector outVector = new Vector();
		int delimCount = 0, delPos = 0, delSt = 0, outPtr = 0;
		if (inString == null) {
			return outVector;
		}
		while((delSt = inString.indexOf(delim, delPos)) != -1) {
			delPos = delSt + 1;
			delimCount++;
		}
		String[] stringArray = new String[delimCount + 1];
		delPos = 0;
		delSt = 0;
		outPtr = 0;
		while((delSt = inString.indexOf(delim, delPos)) != -1) {
			stringArray[outPtr++] = inString.substring(delPos, delSt);
			outVector.add(inString.substring(delPos, delSt));
			delPos = delSt + 1;
		}
		stringArray[outPtr] = inString.substring(delPos, inString.length());
		outVector.add(inString.substring(delPos, inString.length()));
		RAS.exit(RASLevel.DEBUG_MID);
		return outVector;
	}

}
