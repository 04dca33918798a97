package com.ibm.tivoli.itm.WASIH855.common;

import com.ibm.tivoli.itm.WASIH855.ras.RAS;
import com.ibm.tivoli.itm.WASIH855.ras.RASLevel;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The UnixITMConfig class is used to parse the content of the specific Unix configuration files used by ITM.
 * 
 */
public class UnixITMConfig extends AbstractITMConfig {
    /** Relative path to configuration directory */
    private static final String CONFIGDIR = "/config/";
    /**
     * Hidden subdirectory of the config directory that holds the k<product>env file.
     * createEmptyEnvFile does not create it, so it must already exist.
     */
    private static final String CONFIGDATADIR = ".ConfigData/";
    /** File extension for the ini files */
    private static final String INIEXT = ".ini";
    /** env file prefix character */
    private static final String ENVPREFIX = "k";
    /** env file extension */
    private static final String ENVEXT = "env";

    private static final String EQUALS = "=";
    private static final String DOLLAR = "$";
    private static final String PIPE = "|";
    private static final String NEWEXTENSION = ".new";
    private static final String BACKUPEXTENSION = ".bak";

    private String iniFilename;
    private String envFilename;
    private Vector iniFile;
    private Vector envFile;

    /**
     * Construct the UnixITMConfig object. Determine the configuration file names, opens the files for the specified
     * product and reads its contents into internal representations.
     * 
     * @param itmHome
     *            the path to the ITM installation
     * @param productCode
     *            the product specific code to be configured
     * @param binArch
     *            the architecture specific to the installation
     */
    public UnixITMConfig(String itmHome, String productCode, String binArch) {
        RAS.entry(RASLevel.DEBUG_MID, new String[] { itmHome, productCode, binArch });
        this.binarch = binArch;

        this.propNames = new Vector();
        this.props = new Properties();

        // Example: itmHome "/opt/ITM" and productCode "xx" give "/opt/ITM/config/xx.ini" and
        // "/opt/ITM/config/.ConfigData/kxxenv".
        iniFilename = itmHome + UnixITMConfig.CONFIGDIR + productCode + UnixITMConfig.INIEXT;
        envFilename = itmHome + UnixITMConfig.CONFIGDIR + UnixITMConfig.CONFIGDATADIR + UnixITMConfig.ENVPREFIX
                + productCode + UnixITMConfig.ENVEXT;

        this.iniFile = Utils.readFileIntoVector(iniFilename);

        File file = new File(envFilename);
        // A missing env file is created holding only the FIELDSEP line, so the read below finds a
        // file. A failure here is only traced and construction continues.
        if (file.exists() == false) {
            if (!createEmptyEnvFile(itmHome, productCode, binArch)) {
                RAS.traceText(RASLevel.DEBUG_MID, "Couldn't create empty env file for :" + productCode);
            }
        }
        this.envFile = Utils.readFileIntoVector(envFilename);

        // Both property sets must be loaded before getProperties, because it resolves the $name$
        // references in ini values from envProps. This replaces the empty props set earlier.
        iniProps = Utils.getPropertiesFromVector(iniFile);
        envProps = getEnvPropertiesFromVector(envFile);
        props = this.getProperties();

        RAS.exit(RASLevel.DEBUG_MID);

    }

    /*
     * Create the new empty k<product>env if one does not exists. FIELDSEP=| is to allow multiple values without
     * conflict the the "," sign
     */
    public boolean createEmptyEnvFile(String itmpath, String product, String binarch) {

        // Returns true when the file already exists, in which case nothing is written, or when it
        // was created. Returns false only on IOException. No directories are created, so
        // createNewFile throws and false is returned if .ConfigData is absent.
        boolean rc = true;
        String filename = itmpath + UnixITMConfig.CONFIGDIR + UnixITMConfig.CONFIGDATADIR + UnixITMConfig.ENVPREFIX
                + product + UnixITMConfig.ENVEXT;
        File file = new File(filename);
        BufferedWriter out = null;
        try {
            if (file.exists() == false) {
                file.createNewFile();
                out = new BufferedWriter(new FileWriter(file));
                out.write("FIELDSEP=|");
                out.newLine();
            }
        } catch (IOException e) {
            RAS.traceText(RASLevel.DEBUG_MID, "Failed to create new " + ENVPREFIX + product + ENVEXT + " file");
            rc = false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    RAS.traceText(RASLevel.DEBUG_MID, "Caught [" + e.getMessage() + "]");
                }
            }
        }
        return rc;
    }

    /**
     * Updates the list of configuration entries with the set of parameters provided.
     * 
     * @param parameterName
     *            key/name used to store this configuration entry.
     * @param envVarName
     *            value stored for this entry in the env file
     * 
     * 
     * @return None
     */
    @Override
    public void addEntry(String parameterName, String envVarName) {
        RAS.entry(RASLevel.DEBUG_MID);

        // The ini file gets a reference to the env entry, not the value. addEntry("PORT", "8080")
        // stores PORT=$PORT$ in iniProps and PORT=8080 in envProps. These are written as
        // "PORT=$PORT$" and "<binarch>|PORT|8080|".
        String value = UnixITMConfig.DOLLAR + parameterName + DOLLAR;
        RAS.traceText(RASLevel.DEBUG_MID, ".ini file entry Key [" + parameterName + "] Value [" + value + "]");
        iniProps.put(parameterName, value);

        RAS.traceText(RASLevel.DEBUG_MID, "env file entry Key [" + parameterName + "] Value [" + envVarName + "]");
        envProps.put(parameterName, envVarName);
        // props gets the resolved value directly, so getEntry sees it before any write without
        // running getProperties again.
        this.props.put(parameterName, envVarName);

        RAS.exit(RASLevel.DEBUG_MID);
    }

    /**
     * Not supported for this configuration type; does nothing.
     * 
     * @param parameterName
     *            key/name used to store this configuration entry.
     * @param value
     *            the new value for the Environment configuration entry
     * 
     * @return None
     */
    public void replaceEntry(String parameterName, String value) {

    }

    /**
     * Not supported for this configuration type; does nothing.
     * 
     * @param parameterName
     *            key/name used to store this configuration entry.
     * 
     * @return None
     */
    public void removeEntry(String parameterName) {

    }

    /*
     * To support a merge value option. Need to write the code - need better method of determining what the current value
     * is in both the ini and env file. For example, a key could have multiple values separated by commas or one value
     * non separated.
     */
    public void mergeEntry(String parameterName, String value, String separator) {
        String ivalue = "";
        String evalue = "";
        // read ini file
        Enumeration keys = this.iniFile.elements();

        while (keys.hasMoreElements()) {
            // extract key value
            String record = (String) keys.nextElement();
            int equals = record.indexOf(UnixITMConfig.EQUALS);
            String key = "";
            ivalue = "";
            String envKey = "";

            // -------------------------
            // Look at the ini file to find if there is an "$<key>$" pattern
            key = Utils.getKey(record);
            if (key != null) {
                if (key.equals(parameterName)) {
                    if (equals + 1 > record.length()) {
                        ivalue = "";
                    } else {
                        // store the existing value - we will need to merge
                        ivalue = record.substring(equals + 1);
                    }

                    String pattern = "^\\" + DOLLAR + "\\S*\\" + DOLLAR + "$";
                    if (ivalue.matches(pattern)) {
                        envKey = ivalue.substring(1, ivalue.length() - 2);
                    } else {
                        envKey = null;
                    }
                }

            }
            // -----------------------

            // take the value part of the line
            if (equals + 1 > record.length()) {
                ivalue = "";
            } else {
                // store the existing value - we will need to merge
                ivalue = record.substring(equals + 1);
            }

            evalue = "";
            // To see is it a legit key=value pair
            if (!ivalue.equals("")) {
                Enumeration envRecords = this.envFile.elements();

                while (envRecords.hasMoreElements()) {
                    record = (String) envRecords.nextElement();
                    String prefix = this.binarch + UnixITMConfig.PIPE + ivalue + UnixITMConfig.PIPE;
                    int prefixSize = prefix.length();
                    if (record.startsWith(prefix)) {
                        /* if the line is legit ie. <value>,commas */
                        if (record.length() >= prefixSize) {
                            evalue = record.substring(prefixSize);
                        }
                    }
                }
            }

            System.out.println("Current Value is:" + evalue);

        }

    }

    /**
     * Write the updates to both the env and ini file
     */
    @Override
    public boolean write() {
        RAS.entry(RASLevel.DEBUG_MID);
        boolean rc = true;

        // The vectors are built from copies of iniProps and envProps, so a later write still
        // finds every key.
        Vector ini = getUpdatedIniVector();
        Vector env = getUpdatedEnvVector();

        Enumeration keys = env.elements();
        while (keys.hasMoreElements()) {
            // extract key value
            String record = (String) keys.nextElement();
            RAS.traceText(RASLevel.DEBUG_MID, "updated env line [" + record + "]");
        }

        // Both .new files are written before either original is touched. Then both originals are
        // backed up to .bak, each .new is copied over its original, and the .new files are
        // deleted. An IOException stops the sequence at that step and returns false, and files
        // already copied stay as they are.
        Utils.writeFileFromVector(iniFilename + NEWEXTENSION, ini);
        Utils.writeFileFromVector(envFilename + NEWEXTENSION, env);

        try {
            Utils.copyFile(iniFilename, iniFilename + UnixITMConfig.BACKUPEXTENSION);
            Utils.copyFile(envFilename, envFilename + UnixITMConfig.BACKUPEXTENSION);
            Utils.copyFile(iniFilename + NEWEXTENSION, iniFilename);
            Utils.copyFile(envFilename + NEWEXTENSION, envFilename);
            Utils.deleteFile(iniFilename + NEWEXTENSION);
            Utils.deleteFile(envFilename + NEWEXTENSION);
        } catch (IOException ieo) {
            rc = false;
        }

        RAS.exit(RASLevel.DEBUG_MID);
        return rc;
    }

    /**
     * Writes environment configuration entries to the standard output
     * 
     * @return None
     */
    @Override
    public void dumpProperties() {
        RAS.entry(RASLevel.DEBUG_MID);
        // Prints the raw ini values with $name$ references unresolved, then the env values.
        Enumeration keys = iniProps.keys();

        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            System.out.println("Key:" + key + "\t" + "Value:" + iniProps.getProperty(key));
        }

        Enumeration envKeys = envProps.keys();

        while (envKeys.hasMoreElements()) {
            String envKey = (String) envKeys.nextElement();
            System.out.println("Key:" + envKey + "\t" + "Value:" + envProps.getProperty(envKey));
        }

        RAS.exit(RASLevel.DEBUG_MID);
    }

    /*
     * read pipe delimited parameter out of product.env file
     */

    private String getEnvKey(String record) {
        // read record

        String result = null;
        // Returns the parameter name only for lines of this installation's architecture.
        // "<binarch>|PORT|8080|" gives "PORT", "<binarch>|PORT" gives "PORT", and "<binarch>|"
        // gives null. Lines for other architectures, "default|" lines and lines without a pipe
        // give null, so getUpdatedEnvVector copies them unchanged.
        int first = record.indexOf(UnixITMConfig.PIPE); // find the first pipe in the record
        if (record.startsWith(binarch + UnixITMConfig.PIPE)) {
            // we have a line that shows "<arch>|<param>|<value>|" pattern
            int second = record.indexOf(UnixITMConfig.PIPE, first + 1); 
            if (second != -1) { // second pipe found
                result = record.substring(first + 1, second);
            } else {
                if (first + 1 < record.length()) {
                    result = record.substring(first + 1); // says <arch>|<parameter>
                }
            }
        }
        return result;
    }

    // read pipe delimited parameter and value out of product.env file
    private Properties getEnvPropertiesFromVector(Vector envData) {
        // Two passes make architecture lines win over default lines wherever they appear in the
        // file. In the first pass a repeated key is overwritten by its later line. In the second
        // pass only the first default line for a key is kept.
        RAS.entry(RASLevel.DEBUG_MID);
        Properties iniProps = new Properties();
        Enumeration keys = envData.elements();
        // pipe delimited key values here are in the format:
        // <architecture>|<parameter>|<value>|
        while (keys.hasMoreElements()) {
            // extract key value
            String key = "";
            String value = "";
            String record = (String) keys.nextElement();
            int firstPipe = record.indexOf(UnixITMConfig.PIPE);
            if (record.startsWith(binarch + UnixITMConfig.PIPE)) {
                int secondPipe = record.indexOf(UnixITMConfig.PIPE, firstPipe + 1);
                if (secondPipe != -1) {
                    key = record.substring(firstPipe + 1, secondPipe);
                    if (secondPipe + 1 >= record.length()) {
                        value = "";
                    } else {
                        value = record.substring(secondPipe + 1);
                    }
                }
                // now deal with any trailing pipes
                if (!value.equals("")) {
                    if (value.substring(value.length() - 1).equals(UnixITMConfig.PIPE)) {
                        value = value.substring(0, value.length() - 1);
                    }
                }

                // read the pipe delimited record to the properties
                iniProps.put(key, value);

            }
        }
        // If the key exists in the default section, ignore the default
        // otherwise add the default
        keys = envData.elements();
        while (keys.hasMoreElements()) {
            String key = "";
            String value = "";
            String record = (String) keys.nextElement();
            int firstPipe = record.indexOf(UnixITMConfig.PIPE);
            if (record.startsWith("default" + UnixITMConfig.PIPE)) {
                int secondPipe = record.indexOf(UnixITMConfig.PIPE, firstPipe + 1);
                if (secondPipe != -1) {
                    key = record.substring(firstPipe + 1, secondPipe);
                    if (secondPipe + 1 >= record.length()) {
                        value = "";
                    } else {
                        value = record.substring(secondPipe + 1);
                    }
                }
                // now deal with any trailing pipes
                if (!value.equals("")) {
                    if (value.substring(value.length() - 1).equals(UnixITMConfig.PIPE)) {
                        value = value.substring(0, value.length() - 1);
                    }
                }
                // only read the default if the key was not found in a section
                if (!iniProps.containsKey(key)) {
                    RAS.traceText(RASLevel.DEBUG_MID, "default" + UnixITMConfig.PIPE + key + UnixITMConfig.PIPE + value
                            + UnixITMConfig.PIPE);
                    // read the pipe delimited record to the envProps
                    iniProps.put(key, value);
                }
            }
        }
        RAS.exit(RASLevel.DEBUG_MID);
        return iniProps;
    }

    // test to see what key the record corresponds to
    // return the updated vector
    private Vector getUpdatedIniVector() {
        RAS.entry(RASLevel.DEBUG_MID);
        // Lines for which Utils.getKey returns null are kept verbatim. A keyed line is kept, with
        // its current value, only while its key is still in the copy of iniProps. The key is
        // removed from the copy on first use, so a repeated key keeps only its first line, and a
        // key no longer in iniProps loses its line.
        Properties iniProps = (Properties) this.iniProps.clone();
        Vector updatedVector = new Vector();

        Enumeration keys = iniFile.elements();
        while (keys.hasMoreElements()) {
            // extract key value
            String key = "";
            String record = (String) keys.nextElement();
            key = Utils.getKey(record);
            if (key == null) {
                // record with no key, just write the line
                updatedVector.add(record);
            } else {

                if ((iniProps.containsKey(key))) {
                    updatedVector.add(key + UnixITMConfig.EQUALS + iniProps.getProperty(key));
                    // signal that the property has been processed
                    iniProps.remove(key);
                }
            }
        }
        // add any remaining keys (appending at the end of the ini file content...)

        if (iniProps.size() > 0) {
            // Keys not found in the file are appended in sorted order, which does not depend on
            // the hash order of Properties.
            ArrayList sortedKeys = Collections.list(iniProps.keys());
            Collections.sort(sortedKeys);
            Enumeration names = Collections.enumeration(sortedKeys);

            while (names.hasMoreElements()) {
                String name = (String) names.nextElement();
                String value = iniProps.getProperty(name);
                updatedVector.add(name + UnixITMConfig.EQUALS + value);
            }
        }

        RAS.exit(RASLevel.DEBUG_MID);
        return updatedVector;
    }

    /**
     * Updates the list of pipe delimited configuration entries with the set of parameters provided. the line is <arch>
     * | <variable> | <value> |
     * 
     */
    private Vector getUpdatedEnvVector() {
        RAS.entry(RASLevel.DEBUG_MID);
        // Lines of other architectures and default lines pass through untouched, and matching
        // architecture lines are rewritten with a trailing pipe. A key known only from a default
        // line is not matched here, so it is appended at the end. For example, "default|PORT|1|"
        // with no architecture line yields both that line and "<binarch>|PORT|1|". Matched keys
        // are removed from a copy of envProps only.
        Properties envProps = (Properties) this.envProps.clone();
        Vector updatedVector = new Vector();
        Enumeration keys = envFile.elements();
        while (keys.hasMoreElements()) {
            // extract key value
            String key = "";
            String record = (String) keys.nextElement();
            key = getEnvKey(record);
            if (key == null) {
                // record with no key, just write the line
                updatedVector.add(record);
            } else {
                if (envProps.containsKey(key)) {
                    updatedVector.add(binarch + UnixITMConfig.PIPE + key + UnixITMConfig.PIPE
                            + envProps.getProperty(key) + UnixITMConfig.PIPE);
                    envProps.remove(key);
                }
            }
        }
        // add any remaining keys (appending at the end of the file content...)

        if (envProps.size() > 0) {
            ArrayList sortedKeys = Collections.list(envProps.keys());
            Collections.sort(sortedKeys);
            Enumeration names = Collections.enumeration(sortedKeys);

            while (names.hasMoreElements()) {
                String name = (String) names.nextElement();
                String value = envProps.getProperty(name);
                updatedVector.add(binarch + UnixITMConfig.PIPE + name + UnixITMConfig.PIPE + value
                        + UnixITMConfig.PIPE);
            }
        }
        RAS.exit(RASLevel.DEBUG_MID);
        return updatedVector;
    }

    /**
     * Return the value of a configuration entry. Replace any substitution characters.
     * 
     * @param key
     *            name of the configuration entry
     * 
     * @return the string value of the entry if found, null if nothing is located.
     */
    @Override
    public String getEntry(String key) {
        // Returns the value resolved at construction or set by addEntry. The files are not read
        // again.
        return this.props.getProperty(key);
    }

    /**
     * Return the configuration entries stored within this object. Replace any substitution characters. Copy all these
     * value and return the resulting properties object.
     * 
     * @return the string value of the entry if found, null if nothing is located.
     */
    @Override
    public Properties getProperties() {
        RAS.entry(RASLevel.DEBUG_MID);

        Properties tmp = new Properties();

        Enumeration keys = iniProps.keys();

        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            String value = (String) iniProps.get(key);
            if (value == null | value.equals("")) {
                tmp.put(key, "");
            } else {
                String result = value;
                // look for substitution patterns
                String substitutePattern = "\\$\\w+\\$";
                Pattern p = Pattern.compile(substitutePattern);
                Matcher matcher = p.matcher(value);
                while (matcher.find()) {
                    String substitute = matcher.group();
                    String name = substitute.substring(1, substitute.length() - 1);
                    String replacement = this.envProps.getProperty(name);

                    // if we can't find the replacement in the environment, then
                    // substitute the substitution pattern with the substitution pattern...
                    // otherwise replace the pattern of "$VAR$" with its "<VALUE>"
                    if (replacement == null) {
                        RAS.traceText(RASLevel.DEBUG_MID, "Unable to determine value for [" + substitute + "]");
                    } else {

                        // Every occurrence of the name is replaced at once, so later matches of
                        // the same name change nothing. The value is taken literally, since
                        // replaceAll would otherwise read its $ and \ as group references and escapes.
                        result = result.replaceAll("\\$" + name + "\\$", Matcher.quoteReplacement(replacement));
                    }

                }
                tmp.put(key, result);
            }
        }
        RAS.exit(RASLevel.DEBUG_MID);
        return tmp;
    }

    /**
     * Architecture prefix that selects which env lines are read and which prefix written lines
     * get.
     */
    private String binarch;
    private Properties iniProps = new Properties();
    private Properties envProps = new Properties();
}
