package com.ibm.tivoli.itm.WASIH855.ras.nls.in;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Messages from a resource bundle.
 * The term "messages" is used here in generic sense, meaning it is not necessarily RAS-like messages.
 */
public class Messages {
	
	/**
	 * Both stay null until setBundleName runs, so setBundleName must come before getString or
	 * getEnglishString.
	 */
	private static String[]     BUNDLE_NAME        = null;

	private static ResourceBundle[]      RESOURCE_BUNDLE        = null;
	
	private Messages() {		
	}

	/**
	 * Set the globalization resource file for use.
	 * @param bundle_name_arg name of the bundle to use
	 * @return true if it was able to find the bundle, else false
	 */
	public static boolean setBundleName(String[] bundle_name_arg) {
		boolean ret_val = true;
		BUNDLE_NAME = bundle_name_arg;
		// Only the first name in the array is loaded, even though the whole array is kept in
		// BUNDLE_NAME.
		RESOURCE_BUNDLE = new ResourceBundle[1];
		try {
			// An empty array throws ArrayIndexOutOfBoundsException here, which is not caught.
			RESOURCE_BUNDLE[0] = ResourceBundle.getBundle(BUNDLE_NAME[0]);
		} catch (MissingResourceException ex) { 
			// On failure RESOURCE_BUNDLE[0] stays null, so callers should act on the false return
			// value.
			System.out.println ("Could not find specified globalization resource: " + BUNDLE_NAME[0]);
			ret_val = false;	
		}
		return ret_val;
	}
	
	
	/**
	 * Obtain the translated string using key 
	 * @param key keyword corresponding to the string
	 * @return translated message corresponding to the key
	 * if key was not found, return the string !key! instead
	 */
	public static String getString(String key) {
		int i = 0;
		// Bundles are tried in array order, and the first bundle holding the key wins.
		while (i < RESOURCE_BUNDLE.length) {
			try {
				return RESOURCE_BUNDLE[i].getString(key);
			} catch (MissingResourceException e) {
				i++;
			}
		}
		// otherwise
		return '!' + key + '!';
	}
	
	
	/**
	 * Obtain the US English string using key 
	 * @param key keyword corresponding to the string
	 * @return translated message corresponding to the key
	 * if key was not found, return the string !key! instead
	 */
	public static String getEnglishString(String key) {
		try {
			// The bundle is loaded for en_US regardless of the default locale. A missing key "abc"
			// returns "!abc!".
			return ResourceBundle.getBundle(BUNDLE_NAME[0], new Locale("en", "US")).getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
	
}
