package com.ibm.tivoli.itm.WASIH855.common;

import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

/**
 * <p>
 * Configuration file handling methods are held here. These methods modify the <code>String</code>
 * data structures but NOT the configuration file. Writing to the disk file is left to subclasses.
 * </p>
 *
 */
public abstract class AbstractITMConfig {

	protected Properties props;
	protected Vector propNames;
	protected Vector entireFile;
	protected static char EQUALS = '=';


	/**
	 * <p>
	 * Method writes config file back to disk.
	 * </p>
	 *
	 * @return Returns boolean value indicating <code>true</code> if successfull and
	 * <code>false</code> if failed.
	 */
	public abstract boolean write();


	/**
	 * Callers must have set props and propNames first. A repeated name is appended to propNames
	 * again, while props keeps only the last value.
	 */
	public void addEntry(String nm, String value) {
		propNames.add(nm);
		props.put(nm, value);
	}


	public void addEntry(String item) {
		// Splits at the first '=', so "a=b=c" gives name "a" and value "b=c", and "key=" gives an
		// empty value. An item without '=' is ignored.
		int eqspos = item.indexOf("=");

		if(eqspos != -1) {
			String nm = item.substring(0, eqspos);
			String value;

			if((eqspos + 1) > item.length()) {
				value = "";
			}
			else {
				value = item.substring(eqspos + 1);
			}

			addEntry(nm, value);
		}
	}

	/**
	 * Returns null when the name was never added.
	 */
	public String getEntry(String nm){
	    return props.getProperty(nm);
	}


	/**
	 * Returns the live Properties object, so changes made through it affect this configuration.
	 */
	public Properties getProperties() {
		return(props);
	}


	public void dumpProperties() {
		Enumeration enu= props.keys();
		while (enu.hasMoreElements()) {
			String key = (String)enu.nextElement();
			System.out.println("Key:" + key + "\tValue:"+ props.getProperty(key) );
		}
	}

}
