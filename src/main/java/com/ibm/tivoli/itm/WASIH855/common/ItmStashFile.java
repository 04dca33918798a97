/*
 * Reads an ITM stash file fully into memory and reports success as the string ok, or null when the
 * file could not be opened or read; the bytes themselves are not returned to the caller.
 */
package com.ibm.tivoli.itm.WASIH855.common;

import com.ibm.tivoli.itm.WASIH855.ras.RAS;
import com.ibm.tivoli.itm.WASIH855.ras.RASLevel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * This class provide functionality to ITM stash file (.idx)
 */
public class ItmStashFile {

	/**
	 * <p>
	 * Decodes ITM stash file
	 * </p>
	 * 
	 * @return 'ok' string when stash file was opened successfully or 'null' otherwise
	 * 
	 */
	public String decode(String stashFilePath) {
		
		RAS.entry(RASLevel.DEBUG_MID);
		
		RAS.traceText(RASLevel.DEBUG_MID, "Stash file: " + stashFilePath);
		
		byte[] content = readStash(stashFilePath);
		if (content == null) {
			RAS.traceText(RASLevel.DEBUG_MID, "Failed to access stash file.");
			RAS.exit(RASLevel.DEBUG_MID);
			return null;
		}
		
		RAS.exit(RASLevel.DEBUG_MID);
		
		return "ok";
	}

	/**
	 * Copies the stream one byte at a time into a list, then into an array sized to that list.
	 * FileNotFound and other IO errors print a stack trace and give null, and the finally block
	 * closes the stream on every path.
	 */
	private byte[] readStash(String stashFilePath) {
		FileInputStream fin = null;
		try {
			fin = new FileInputStream(new File(stashFilePath));
			List<Byte> lst = new ArrayList<Byte>();
			byte read;
			while ((read = (byte) fin.read()) != -1) {
				lst.add(new Byte(read));
			}
			byte[] ret = new byte[lst.size()];
			for (int i = 0; i < lst.size(); i++) {
				ret[i] = lst.get(i).byteValue();
			}
			return ret;
		} catch (FileNotFoundException ex) {
			ex.printStackTrace();
		} catch (IOException ex) {
			ex.printStackTrace();
		} finally {
			if (fin != null) {
				try {
					fin.close();
				} catch (IOException e) {
					//do nothing
				}
			}
		}
			return null;
	}

}
