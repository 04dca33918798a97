package com.ibm.tivoli.itm.WASIH855.common;

import java.util.regex.Pattern;

/** 
 * Helper class, a version number, which is of type xx.yy.zz...
 */
public class DotVersion implements Comparable {
	private String version;
	
	public DotVersion(String version) {
		// Surrounding whitespace is removed. A null version throws.
		this.version = version.trim();
	}
	
	/**
	 * Splits the string into chunks of partLength joined by dots. "080512" with 2 gives
	 * "08.05.12", and "12345" with 2 gives "12.34.5". partLength must be positive, since with 0
	 * the index never advances.
	 */
	public static DotVersion fromPlainString(String version, int partLength) {
		String result = "";
		for (int i = 0; i < version.length(); i += partLength) {
			if (i > 0) {
				result += ".";
			}
			result += version.substring(i, i + partLength > version.length()?version.length():i + partLength);
		}
		return new DotVersion(result);
	}

	public String getVersion() {
		return version;
	}

	/** 
	 * We assume that the version consists of numbers separated by dots. Comparison is done starting with
	 * the left ones and continues to ones more in the right. Parts that are not numbers are compared
	 * as lower case strings, also against a number part, which is then taken as its digits.
	 *  
	 * @param o
	 * @return -1, if o is larger than this, 1, when o is smaller than this, 0 when both are equal.
	 */
	@Override
	public int compareTo(Object o) {
		// Stays 0 for any argument that is not a DotVersion.
		int result = 0;
		if (o instanceof DotVersion) {
			// That's all we can compare!
			String[] thisVersion = version.split("\\.");
			String[] thatVersion = ((DotVersion)o).getVersion().split("\\.");
			// Both arrays get the longer length, so "1.2" and "1.2.0" compare equal.
			Comparable[] thisComparable = toComparableArray(thisVersion, Math.max(thisVersion.length, thatVersion.length));
			Comparable[] thatComparable = toComparableArray(thatVersion, Math.max(thisVersion.length, thatVersion.length));
			for (int i = 0; i < thisComparable.length && result == 0; i++) {
				// An Integer cannot be compared with a String, so a mixed pair compares as text.
				int c = thisComparable[i].getClass() == thatComparable[i].getClass()
						? thisComparable[i].compareTo(thatComparable[i])
						: thisComparable[i].toString().compareTo(thatComparable[i].toString());
				if (c < 0) {
					result = -1;
				} else if (c > 0) {
					result = 1;
				}
			}
		}
		return result;
	}
	
	private Comparable[] toComparableArray(String[] stringArray, int arrayLength) {
		Comparable[] result = new Comparable[arrayLength];
		for (int i = 0; i < stringArray.length && i < result.length; i++) {
			// Digit-only parts compare numerically, so "1.10" is greater than "1.9". Other parts
			// compare as lower-case text.
			if (Pattern.matches("[0-9]+", stringArray[i])) {
				result[i] = new Integer(stringArray[i]);
			} else {
				result[i] = stringArray[i].toLowerCase();
			}
		}
		// missing parts are padded with zero
		for (int i = stringArray.length; i < result.length; i++) {
			// Missing parts are padded with zero.
			result[i] = new Integer(0);
		}
		return result;
	}
	
	@Override
	public String toString() {
		final StringBuffer buffer = new StringBuffer();
		buffer.append("DotVersion [");
		buffer.append("getVersion()=");
		buffer.append(getVersion());
		buffer.append("]");
		return buffer.toString();
	}
	
}
