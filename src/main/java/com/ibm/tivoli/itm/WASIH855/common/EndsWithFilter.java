package com.ibm.tivoli.itm.WASIH855.common;

import java.io.File;
import java.io.FilenameFilter;

/**
 * This class implements FilenameFilter and checks if the file name ends with
 * a string passed to it in the constructor.
 *
 */
public class EndsWithFilter implements FilenameFilter {

	private String pattern = "";

	public EndsWithFilter(String pattern) {
		this.pattern = pattern;
	}

	@Override
	public boolean accept(File dir, String name) {
		// The match is case-sensitive, and an empty pattern accepts every name. The directory is
		// not used.
		return name.endsWith(pattern);
	}

}
