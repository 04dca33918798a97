package com.ibm.tivoli.itm.WASIH855.common;

import com.ibm.tivoli.itm.WASIH855.ras.RAS;
import com.ibm.tivoli.itm.WASIH855.ras.RASLevel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The WindowsITMConfig class is used to parse the content of the specific Windows configuration files used by ITM.
 * 
 */
public class WindowsITMConfig extends AbstractITMConfig {
    /**
     * The file this instance reads and writes.
     */
    private String filename;
    private static String BACKUPEXTENSION = ".bak";
    private static String NEWEXTENSION = ".new";

    /**
     * Construct the WindowsITMConfig object. Determines the configuration file name, opens the files for the specified
     * product and reads its contents into internal representation.
     * 
     * @param configfile
     *            the file with full path to configure
     * @param productCode
     *            the product specific code to be configured
     */
    public WindowsITMConfig(String configfile, String productCode) {
        RAS.entry(RASLevel.DEBUG_MID, new String[] { configfile, productCode });

        propNames = new Vector();
        props = new Properties();

        /* For CQ the kfwenv file is under the CNPS directory of the given path,
         * converted into a universal path for Java to understand
         */
        if (productCode.equals(Constants.TEPS_PRODCODE)) {
            // For cq the given path is a directory, and the file used is CNPS/kfwenv beneath it.
            filename = Utils.getUniversalPath(configfile) + "/CNPS/kfwenv";
        } else {
            filename = configfile;
        }
        entireFile = Utils.readFileIntoVector(filename);
        props = Utils.getPropertiesFromVector(entireFile);
        propNames.addAll(props.keySet());

        RAS.traceText(RASLevel.DEBUG_MAX, " Added to params : " + props.toString());

        RAS.exit(RASLevel.DEBUG_MID);

    }

    /**
     * Writes the content of the ITMConfig object to its configuration file.
     * 
     * @return true if the file was updated, false otherwise
     */
    @Override
    public boolean write() {
        RAS.entry(RASLevel.DEBUG_MID);
        boolean rc = true;

        // The vector is built from a copy of props, so a later write still finds every key.
        Vector lines = getUpdatedPropertiesVector();

        // The .new file is written before the original is touched. Then the original is backed up
        // to .bak, the .new file is copied over it and deleted. An IOException stops the sequence
        // at that step and returns false.
        Utils.writeFileFromVector(filename + NEWEXTENSION, lines);
        try {
            Utils.copyFile(filename, filename + BACKUPEXTENSION);
            Utils.copyFile(filename + NEWEXTENSION, filename);
            Utils.deleteFile(filename + NEWEXTENSION);
        } catch (IOException ieo) {
            rc = false;
        }

        RAS.exit(RASLevel.DEBUG_MID, rc);
        return rc;
    }

    /**
     * Updates the list of delimited configuration entries with the set of parameters provided. If the key already
     * exists, the new values are appended to the existing ones.
     * 
     * @param parameter
     *            key/name used to store this configuration entry.
     * @param value
     *            the value to be stored in the config file
     * @param separator
     *            the separator between the components of the list
     * 
     * @return None
     */
    public void mergeEntry(String parameter, String value, String separator) {
        RAS.entry(RASLevel.DEBUG_MID, new String[] { parameter, value, separator });

        // ensure the parameter already exists
        if (propNames.contains(parameter)) {
            // Order is kept and duplicates are dropped: existing "a;b", value "b;c" and separator
            // ";" give "a;b;c". StringTokenizer treats each character of separator as a delimiter
            // and skips empty tokens, so "a;;b" reads as a and b.
            String envValue = props.getProperty(parameter);
            Vector appendedValues = new Vector();
            StringTokenizer appendedValuesTokenized = new StringTokenizer(envValue, separator);
            while (appendedValuesTokenized.hasMoreElements()) {
                appendedValues.add(appendedValuesTokenized.nextToken());
            }

            // append to that entry the list of values received that are not yet listed
            StringTokenizer toAppend = new StringTokenizer(value, separator);
            while (toAppend.hasMoreElements()) {
                String tmp = toAppend.nextToken();
                if (!appendedValues.contains(tmp)) {
                    appendedValues.add(tmp);
                }
            }

            StringBuffer updatedList = new StringBuffer();
            Enumeration entries = appendedValues.elements();
            while (entries.hasMoreElements()) {
                updatedList.append(entries.nextElement());
                updatedList.append(separator);
            }
            // Removes the separator appended after the last value.
            updatedList.delete(updatedList.lastIndexOf(separator), updatedList.lastIndexOf(separator)
                    + separator.length());
            props.put(parameter, updatedList.toString());

        } else {
            // just add the new entry
            props.put(parameter, value);
        }

        RAS.exit(RASLevel.DEBUG_MID);
    }

    /**
     * Retrieve the list of properties stored in memory and return them in a vector format that can then be written to a
     * file. This method will replace the values associated with the keynames detected in the initial input file. If some
     * other properties are listed, they will be appended to the updates previously made to the original file content.
     * 
     * @return the updated vector.
     */
    protected Vector getUpdatedPropertiesVector() {
        RAS.entry(RASLevel.DEBUG_MID);
        // Lines for which Utils.getKey returns null are kept verbatim. A keyed line is kept only
        // while its key is still in props, and leftover keys are appended sorted. Matched keys are
        // removed from a copy of props, so props itself keeps every key.
        Properties props = (Properties) this.props.clone();
        Vector updatedCache = new Vector();

        Enumeration keys = entireFile.elements();
        while (keys.hasMoreElements()) {
            // extract key value
            String key = "";
            String nextLine = (String) keys.nextElement();
            key = Utils.getKey(nextLine);
            if (key == null) { // record with no key, just write the line
                updatedCache.add(nextLine);
            } else {
                if (props.containsKey(key)) {
                    updatedCache.add(key + EQUALS + props.getProperty(key));
                    props.remove(key); // ensures we only add doublets once
                }
            }
        }

        // add any remaining keys (appending at the end of the file content...)

        if (props.size() > 0) {
            ArrayList sortedKeys = Collections.list(props.keys());
            Collections.sort(sortedKeys);
            Enumeration names = Collections.enumeration(sortedKeys);

            while (names.hasMoreElements()) {
                String name = (String) names.nextElement();
                String value = props.getProperty(name);
                updatedCache.add(name + EQUALS + value);
            }
        }

        RAS.exit(RASLevel.DEBUG_MID);
        return updatedCache;
    }

    /**
     * Removes the key and associated values from the list of stored parameters.
     * 
     * @param parameterName
     *            parameter and value to remove.
     * 
     * @return None
     */
    public void removeEntry(String parameterName) {
        RAS.entry(RASLevel.DEBUG_MID);

        // Removing the key from props also drops its line on the next write, because
        // getUpdatedPropertiesVector keeps a keyed line only while its key is in props.
        if (propNames.contains(parameterName)) {
            propNames.remove(parameterName);
            props.remove(parameterName);
        }

        RAS.exit(RASLevel.DEBUG_MID);
    }

    /**
     * Not supported for this configuration type; only traces the call.
     * 
     * @param parameterName
     *            key/name used to store this configuration entry.
     * @param parameterValue
     *            the value to be stored in the config file
     * 
     * @return None
     */
    public void replaceEntry(String parameterName, String parameterValue) {
        RAS.entry(RASLevel.DEBUG_MID, new String[] { parameterName, parameterValue });

        RAS.exit(RASLevel.DEBUG_MID);
    }

}
