package com.ibm.tivoli.itm.WASIH855;

import com.ibm.tivoli.itm.WASIH855.common.Constants;
import com.ibm.tivoli.itm.WASIH855.common.Utils;
import com.ibm.tivoli.itm.WASIH855.ras.RAS;
import com.ibm.tivoli.itm.WASIH855.ras.RASLevel;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Properties;
import java.util.Vector;

/**
 * This class represents an eWAS Enterprise Application(EAR File).
 * 
 */
public class EwasConfiguration
{
	/**
	 * Fixed length of passwords
	 */
	private static final int PASSWORD_LENGTH = 8;

	/**
	 * Properties file object
	 */
	private Properties props = new Properties();

	/**
	 * Product code, taken from the name of the configuration file
	 */
	private String productCode;

	/**
	 * TEPS/e install directory
	 */
	private String cnpsDir;

	/**
	 * eWAS install directory
	 */
	private String ewasDir;

	/**
	 * ITM Home directory
	 */
	private String itmHome;

	/**
	 * eWAS user for scripting
	 */
	private String ewasUser;

	/**
	 * eWAS password for scripting
	 */
	private String ewasPass;

	/**
	 * DELIM for properties file
	 */
	private static char DELIM = '.';

	/**
	 * SEPERATOR used to separate Service Module variables
	 */
	private static String SEPERATOR = "__";

	/**
	 * Service Module key
	 */
	private static String SERVICEMODULE = "SERVICEMODULE" + DELIM;

	/**
	 * Service Module CLASS key
	 */
	
	private static String CLASS = "CLASS";

	/**
	 * Service Module CLASSPATH key
	 */
	private static String CLASSPATH = "CLASSPATH";

	/**
	 * Service Module Version key
	 */
	private static String VERSION = "VERSION";

	/**
	 * Used to indicate that a new user is required
	 */
	private static String NEWUSER = "NEWUSER";

	/**
	 * Object properties prefix Class name
	 */
	private static String OBJECT_NAME = "OBJECT.NAME" + DELIM;

	/**
	 * Object properties - version
	 */
	private static String OBJECT_VERSION = "OBJECT.VERSION" + DELIM;

	/**
	 * Object properties - filename
	 */
	private static String OBJECT_DEPLOYFILE = "OBJECT.DEPLOYFILE" + DELIM;

	/**
	 * Object properties - filetype
	 */
	private static String OBJECT_DEPLOYTYPE = "OBJECT.DEPLOYTYPE" + DELIM;

	/**
	 * Object properties - parameters
	 */
	private static String OBJECT_DEPLOY_PARAMS = "OBJECT.DEPLOYPARAMETERS" + DELIM;

	/**
	 * Object properties - classPath
	 */
	private static String OBJECT_DEPLOY_CLASSPATH = "OBJECT.DEPLOYCLASSPATH" + DELIM;

	/**
	 * Object properties - filename
	 */
	private static String OBJECT_REDEPLOYFILE = "OBJECT.REDEPLOYFILE" + DELIM;

	/**
	 * Object properties - filetype
	 */
	private static String OBJECT_REDEPLOYTYPE = "OBJECT.REDEPLOYTYPE" + DELIM;

	/**
	 * Object properties - parameters
	 */
	private static String OBJECT_REDEPLOY_PARAMS = "OBJECT.REDEPLOYPARAMETERS" + DELIM;

	/**
	 * Object properties - classPath
	 */
	private static String OBJECT_REDEPLOY_CLASSPATH = "OBJECT.REDEPLOYCLASSPATH" + DELIM;

	/**
	 * Object properties - filename
	 */
	private static String OBJECT_STARTFILE = "OBJECT.STARTFILE" + DELIM;

	/**
	 * Object properties - filetype
	 */
	private static String OBJECT_STARTTYPE = "OBJECT.STARTTYPE" + DELIM;

	/**
	 * Object properties - parameters
	 */
	private static String OBJECT_START_PARAMS = "OBJECT.STARTPARAMETERS" + DELIM;

	/**
	 * Object properties - classPath
	 */
	private static String OBJECT_START_CLASSPATH = "OBJECT.STARTCLASSPATH" + DELIM;

	/**
	 * Object properties - filename
	 */
	private static String OBJECT_RESTARTFILE = "OBJECT.RESTARTFILE" + DELIM;

	/**
	 * Object properties - filetype
	 */
	private static String OBJECT_RESTARTTYPE = "OBJECT.RESTARTTYPE" + DELIM;

	/**
	 * Object properties - parameters
	 */
	private static String OBJECT_RESTART_PARAMS = "OBJECT.RESTARTPARAMETERS" + DELIM;

	/**
	 * Object properties - classPath
	 */
	private static String OBJECT_RESTART_CLASSPATH = "OBJECT.RESTARTCLASSPATH" + DELIM;

	/**
	 * Vector of service module names. Names are the product code followed by the service module name, prefixed with K
	 * on non-Windows systems when the product code starts with a digit
	 */
	private Vector serviceModules = new Vector();

	/**
	 * Vector of environment entries. For every service module there is one entry for the class name and one for the
	 * class path, e.g. &lt;MODULE&gt;__CLASS=... and &lt;MODULE&gt;__CLASSPATH=...
	 */
	private Vector envEntries = new Vector();

	/**
	 * Configuration version, empty by default
	 */
	private String version = "";

	/**
	 * EWAS Configuration file
	 */
	private File file = null;

	/**
	 * User Map - used to add users that do not already exist
	 */
	private Hashtable userMap = new Hashtable();
	
	/** 
	 * Class constructor
	 * 
	 * @param file
	 *            Configuration file
	 * @param itmHome
	 *            ITM Home directory
	 * @param cnpsDir
	 *            TEPS/e install directory
	 * @param ewasDir
	 *            eWAS install directory
	 * @param ewasUser
	 *            eWAS user for scripting
	 * @param ewasAdminUser
	 *            eWAS Admin User
	 * @param ewasPass
	 *            eWAS password for scripting
	 * @param ewasServer
	 *            eWAS server
	 * @param ewasProfile
	 *            eWAS profile
	 * @param ewasNode
	 *            eWAS node
	 * @param ewasCell
	 *            eWAS cell
	 */
	EwasConfiguration(
			File file,
			String itmHome,
			String cnpsDir,
			String ewasDir,
			String ewasUser,
			String ewasAdminUser,
            String ewasPass,
            String ewasServer,
            String ewasProfile,
            String ewasNode,
            String ewasCell)
	{
		// The password is masked in the trace; the other arguments are logged as given.
		RAS.entry(RASLevel.DEBUG_MIN, new String[] {file.toString(), cnpsDir, ewasDir, ewasUser, ewasAdminUser, "********", ewasServer, ewasProfile, ewasNode, ewasCell});

		this.itmHome = itmHome;
		this.cnpsDir = cnpsDir;
		this.ewasDir = ewasDir;
		this.ewasUser = ewasUser;
		this.ewasPass = ewasPass;
		this.file = file;

		// Open up the properties file, and load it
		FileInputStream in = null;
		try
		{
			in = new FileInputStream(file);
			props.load(in);
		}
		catch (IOException e)
		{
			// On failure the error is logged and construction continues with whatever was loaded,
			// possibly nothing, so the object has no modules, entries or deployables.
			RAS.exception(e, "Failed to load file [" + file.getAbsolutePath() + "]");
		}
		finally
		{
			Utils.closeQuietly(in);
		}

		// Product code is second and third letters of the file name
		productCode = file.getName().substring(1, 3).toUpperCase(Locale.ENGLISH);
		// The product code above is the characters at index 1 and 2 of the file name, upper-cased,
		// so xab.cfg gives AB. A file name shorter than three characters throws
		// StringIndexOutOfBoundsException.
		RAS.traceText(RASLevel.DEBUG_MIN, "ProductCode [" + productCode + "]");

		// Loop through properties and convert forward
		// slashes and colons probably from a UNIX File
		Enumeration keys = props.propertyNames();
		// propertyNames() enumerates a copy of the keys, and only existing keys are overwritten,
		// so the put below does not disturb the loop. The match is a case-insensitive substring
		// test, so service module and OBJECT ... CLASSPATH keys are both converted.
		while (keys.hasMoreElements())
		{
			String key = (String) keys.nextElement();
			String value = props.getProperty(key);

			// If we have a classpath value
			if (key.toUpperCase(Locale.ENGLISH).indexOf(CLASSPATH) != -1)
			{			
				RAS.traceText(RASLevel.DEBUG_MID, "CLASSPATH Property [" + key	+ "] Value [" + value + "]");
				String newClasspath = convertClassPath(value);
				props.put(key, newClasspath);
				RAS.traceText(RASLevel.DEBUG_MID, "CLASSPATH Property fixed [" + key + "] Value [" + newClasspath + "]");
			}
		}
		
		
		// Replace tokens now with a fixed value
		if (Utils.isWindows())
		{
			// On Windows only, the home paths are wrapped in double quotes. Later, removeQuotes,
			// fixQuotes and the service module quote stripping deal with these quotes.
			replaceToken("<TEPSHOME>", "\"" + Utils.getUniversalPath(this.cnpsDir) + "\"");
			replaceToken("<EWASHOME>", "\"" + Utils.getUniversalPath(this.ewasDir) + "\"");
		}
		else
		{
			replaceToken("<TEPSHOME>", this.cnpsDir);
			replaceToken("<EWASHOME>", this.ewasDir);
		}

        
		// These run after the classpath pass, so their values are never altered by
		// convertClassPath.
		replaceToken("<EWASADMINUSER>", ewasAdminUser);
        replaceToken("<EWASSERVER>", ewasServer);
        replaceToken("<EWASPROFILE>", ewasProfile);
        replaceToken("<EWASNODE>", ewasNode);
        replaceToken("<EWASCELL>", ewasCell);
        
		// Loop through properties
		keys = props.propertyNames();
		// This pass runs after token replacement, so service module values and the version already
		// hold the substituted text. Keys are matched upper-cased, but values keep their case.
		while (keys.hasMoreElements())
		{
			String key = (String) keys.nextElement();
			String value = props.getProperty(key);
			RAS.traceText(RASLevel.DEBUG_MID, "Property [" + key + "] Value [" + value + "]");

			key = key.toUpperCase(Locale.ENGLISH);

			if (key.startsWith(SERVICEMODULE))
				addServiceModule(key.substring(SERVICEMODULE.length()), value);
			// Any key beginning with VERSION sets the version. With several such keys, whichever
			// is enumerated last wins.
			if (key.startsWith(VERSION))
				version = value;

		} // end while

		return;
	}

	/**
	 * Get deployable objects
	 * 
	 * @return the deployable objects
	 */
	private DeployableObject[] getDeployableObjects()
	{
		RAS.entry(RASLevel.DEBUG_MIN);

		// A temp holding tank to consolidate all of the entries
		Hashtable objs = new Hashtable();

		// Loop through first and create the classes
		Enumeration keys = props.propertyNames();
		// Two passes are needed because Hashtable enumeration order is undefined. An attribute key
		// may come before its OBJECT.NAME key, so all objects must exist before any field is set.
		while (keys.hasMoreElements())
		{
			String key = (String) keys.nextElement();
			String value = props.getProperty(key);
			RAS.traceText(RASLevel.DEBUG_MID, "Property [" + key + "] Value [" + value + "]");

			key = key.toUpperCase(Locale.ENGLISH);

			// OBJECT NAME
			if (key.startsWith(OBJECT_NAME))
			{
				// The map key is the id after the prefix, upper-cased. For example,
				// object.name.App1 and OBJECT.VERSION.APP1 both refer to APP1. The object's own
				// name comes from the value, not from the key.
				objs.put(key.substring(OBJECT_NAME.length()), new DeployableObject(Utils.removeQuotes(Utils
						.getUniversalPath(value))));
			}
		}

		// now loop through and update the other fields.
		keys = props.propertyNames();
		while (keys.hasMoreElements())
		{
			String key = (String) keys.nextElement();
			String value = props.getProperty(key);
			RAS.traceText(RASLevel.DEBUG_MID, "Property [" + key + "] Value [" + value + "]");

			key = key.toUpperCase(Locale.ENGLISH);

			// OBJECT VERSION
			if (key.startsWith(OBJECT_VERSION)) {
				String name = key.substring(OBJECT_VERSION.length());
				DeployableObject obj = (DeployableObject) objs.get(name);
				if (obj == null) {
					// Attribute keys whose id has no OBJECT.NAME entry are logged and dropped.
					RAS.traceText(RASLevel.LOG_INFO, "No deployable object found for name [" + name + "]");
				} else {
					obj.setVersion(value);
				}
			}

			// OBJECT DEPLOY FILENAME
			if (key.startsWith(OBJECT_DEPLOYFILE)) {
				String name = key.substring(OBJECT_DEPLOYFILE.length());
				DeployableObject obj = (DeployableObject) objs.get(name);
				if (obj == null) {
					RAS.traceText(RASLevel.LOG_INFO, "No deployable object found for name [" + name + "]");
				} else {
					obj.setDeployFile(Utils.removeQuotes(Utils.getUniversalPath(value)));
				}
			}

			// OBJECT DEPLOY TYPE
			if (key.startsWith(OBJECT_DEPLOYTYPE)) {
				String name = key.substring(OBJECT_DEPLOYTYPE.length());
				DeployableObject obj = (DeployableObject) objs.get(name);
				if (obj == null) {
					RAS.traceText(RASLevel.LOG_INFO, "No deployable object found for name [" + name + "]");
				} else {
					obj.setDeployType(value);
				}
			}

			// OBJECT DEPLOY PARAMETERS
			if (key.startsWith(OBJECT_DEPLOY_PARAMS)) {
				String name = key.substring(OBJECT_DEPLOY_PARAMS.length());
				DeployableObject obj = (DeployableObject) objs.get(name);
				if (obj == null) {
					RAS.traceText(RASLevel.LOG_INFO, "No deployable object found for name [" + name + "]");
				} else {
					obj.setDeployParameters(value);
				}
			}

			// OBJECT DEPLOY CLASSPATH
			if (key.startsWith(OBJECT_DEPLOY_CLASSPATH)) {
				String name = key.substring(OBJECT_DEPLOY_CLASSPATH.length());
				DeployableObject obj = (DeployableObject) objs.get(name);
				if (obj == null) {
					RAS.traceText(RASLevel.LOG_INFO, "No deployable object found for name [" + name + "]");
				} else {
					obj.setDeployClasspath(value);
				}
			}

			// OBJECT REDEPLOY FILENAME
			if (key.startsWith(OBJECT_REDEPLOYFILE)) {
				String name = key.substring(OBJECT_REDEPLOYFILE.length());
				DeployableObject obj = (DeployableObject) objs.get(name);
				if (obj == null) {
					RAS.traceText(RASLevel.LOG_INFO, "No deployable object found for name [" + name + "]");
				} else {
					obj.setRedeployFile(Utils.removeQuotes(Utils.getUniversalPath(value)));
				}
			}

			// OBJECT REDEPLOY TYPE
			if (key.startsWith(OBJECT_REDEPLOYTYPE)) {
				String name = key.substring(OBJECT_REDEPLOYTYPE.length());
				DeployableObject obj = (DeployableObject) objs.get(name);
				if (obj == null) {
					RAS.traceText(RASLevel.LOG_INFO, "No deployable object found for name [" + name + "]");
				} else {
					obj.setRedeployType(value);
				}
			}

			// OBJECT REDEPLOY PARAMETERS
			if (key.startsWith(OBJECT_REDEPLOY_PARAMS)) {
				String name = key.substring(OBJECT_REDEPLOY_PARAMS.length());
				DeployableObject obj = (DeployableObject) objs.get(name);
				if (obj == null) {
					RAS.traceText(RASLevel.LOG_INFO, "No deployable object found for name [" + name + "]");
				} else {
					obj.setRedeployParameters(value);
				}
			}

			// OBJECT REDEPLOY CLASSPATH
			if (key.startsWith(OBJECT_REDEPLOY_CLASSPATH)) {
				String name = key.substring(OBJECT_REDEPLOY_CLASSPATH.length());
				DeployableObject obj = (DeployableObject) objs.get(name);
				if (obj == null) {
					RAS.traceText(RASLevel.LOG_INFO, "No deployable object found for name [" + name + "]");
				} else {
					obj.setRedeployClasspath(value);
				}
			}

			// OBJECT START FILENAME
			if (key.startsWith(OBJECT_STARTFILE)) {
				String name = key.substring(OBJECT_STARTFILE.length());
				DeployableObject obj = (DeployableObject) objs.get(name);
				if (obj == null) {
					RAS.traceText(RASLevel.LOG_INFO, "No deployable object found for name [" + name + "]");
				} else {
					obj.setStartFile(Utils.removeQuotes(Utils.getUniversalPath(value)));
				}
			}

			// OBJECT START TYPE
			if (key.startsWith(OBJECT_STARTTYPE)) {
				String name = key.substring(OBJECT_STARTTYPE.length());
				DeployableObject obj = (DeployableObject) objs.get(name);
				if (obj == null) {
					RAS.traceText(RASLevel.LOG_INFO, "No deployable object found for name [" + name + "]");
				} else {
					obj.setStartType(value);
				}
			}

			// OBJECT START PARAMETERS
			if (key.startsWith(OBJECT_START_PARAMS)) {
				String name = key.substring(OBJECT_START_PARAMS.length());
				DeployableObject obj = (DeployableObject) objs.get(name);
				if (obj == null) {
					RAS.traceText(RASLevel.LOG_INFO, "No deployable object found for name [" + name + "]");
				} else {
					obj.setStartParameters(value);
				}
			}

			// OBJECT START CLASSPATH
			if (key.startsWith(OBJECT_START_CLASSPATH)) {
				String name = key.substring(OBJECT_START_CLASSPATH.length());
				DeployableObject obj = (DeployableObject) objs.get(name);
				if (obj == null) {
					RAS.traceText(RASLevel.LOG_INFO, "No deployable object found for name [" + name + "]");
				} else {
					obj.setStartClasspath(value);
				}
			}

			// OBJECT RESTART FILENAME
			if (key.startsWith(OBJECT_RESTARTFILE)) {
				String name = key.substring(OBJECT_RESTARTFILE.length());
				DeployableObject obj = (DeployableObject) objs.get(name);
				if (obj == null) {
					RAS.traceText(RASLevel.LOG_INFO, "No deployable object found for name [" + name + "]");
				} else {
					obj.setRestartFile(Utils.removeQuotes(Utils.getUniversalPath(value)));
				}
			}

			// OBJECT RESTART TYPE
			if (key.startsWith(OBJECT_RESTARTTYPE)) {
				String name = key.substring(OBJECT_RESTARTTYPE.length());
				DeployableObject obj = (DeployableObject) objs.get(name);
				if (obj == null) {
					RAS.traceText(RASLevel.LOG_INFO, "No deployable object found for name [" + name + "]");
				} else {
					obj.setRestartType(value);
				}
			}

			// OBJECT RESTART PARAMETERS
			if (key.startsWith(OBJECT_RESTART_PARAMS)) {
				String name = key.substring(OBJECT_RESTART_PARAMS.length());
				DeployableObject obj = (DeployableObject) objs.get(name);
				if (obj == null) {
					RAS.traceText(RASLevel.LOG_INFO, "No deployable object found for name [" + name + "]");
				} else {
					obj.setRestartParameters(value);
				}
			}

			// OBJECT RESTART CLASSPATH
			if (key.startsWith(OBJECT_RESTART_CLASSPATH)) {
				String name = key.substring(OBJECT_RESTART_CLASSPATH.length());
				DeployableObject obj = (DeployableObject) objs.get(name);
				if (obj == null) {
					RAS.traceText(RASLevel.LOG_INFO, "No deployable object found for name [" + name + "]");
				} else {
					obj.setRestartClasspath(value);
				}
			}

		} // end while

		// Create an array of objects - retrieve them in sorted key order
		Vector names = new Vector(objs.keySet());
		// Deployment order follows natural String order of the ids, so APP10 sorts before APP2.
		Collections.sort(names);

		DeployableObject[] objects = new DeployableObject[names.size()];
		int count = 0;

		Enumeration e = names.elements();
		while (e.hasMoreElements())
		{
			String className = (String) e.nextElement();
			RAS.traceText(RASLevel.DEBUG_MID, "Processing Deployable Key [" + className + "]");

			objects[count] = (DeployableObject) objs.get(className);
			RAS.traceText(RASLevel.DEBUG_MID, "Deployables [" + objects[count].toString() + "]");

			count++;
		}

		RAS.exit(RASLevel.DEBUG_MIN);
		return objects;
	}

	/**
	 * Get the version of the application
	 * 
	 * @return version
	 */
	public String getVersion()
	{
		return version;
	} // getVersion

	/**
	 * Get the name of the configuration file
	 * 
	 * @return name
	 */
	public String getName()
	{
		return (file.getName());
	} // getName

	/**
	 * Replace tokens which are in the property values with a specified value
	 * 
	 * @param token
	 *            Token to replace
	 * @param value
	 *            New value
	 */
	private void replaceToken(String token, String value)
	{
		RAS.entry(RASLevel.DEBUG_MIN, new String[] {token, value});

		Enumeration keys = props.keys();
		while (keys.hasMoreElements())
		{
			String key = (String) keys.nextElement();
			String pathName = props.getProperty(key);

			// Replace the token now
			if (pathName.indexOf(token) == -1)
				continue;

			int STATE_NOTHING = 0;
			int STATE_TOKEN = 1;
			int state = STATE_NOTHING;

			StringBuffer str = new StringBuffer();
			StringBuffer currentToken = new StringBuffer();

			for (int i = 0; i < pathName.length(); i++)
			{
				char c = pathName.charAt(i);

				// Only an exact match of the whole token is replaced; other <...> groups are
				// written back as they were. A second '<' restarts the token and drops the text
				// collected so far: a<b<TEPSHOME> keeps only a plus the value. Unterminated text
				// after a final '<' is dropped. A lone '>' is written out as <>.
				if (c == '<')
				{
					// start of new token
					state = STATE_TOKEN;
					currentToken = new StringBuffer();
				}
				else if (state == STATE_TOKEN && c != '>')
				{
					// Token in progress
					currentToken.append(c);
				}
				else if (c == '>')
				{
					// end of this token
					state = STATE_NOTHING;
					if (token.equals('<' + currentToken.toString() + '>'))
					{
						// A null value is appended as the text null by StringBuffer.
						str.append(value);
					}
					else
					{
						// just append
						str.append('<' + currentToken.toString() + '>');
					}
					currentToken = new StringBuffer();
				}
				else
				{
					str.append(c);
				}
			}

			RAS.traceText(RASLevel.DEBUG_MIN, "Original Key [" + key + "] value[" + pathName + "]");
			RAS.traceText(RASLevel.DEBUG_MIN, "Updated  Key [" + key + "] value[" + str.toString() + "]");

			// Only an existing key is overwritten, so the key enumeration continues over the same
			// set of keys.
			props.put(key, str.toString());
		}

		RAS.exit(RASLevel.DEBUG_MIN);
		return;
	} // replaceToken

	/**
	 * Resolve Tokens which are found in certain values is <> grouping.
	 * 
	 * @param buf
	 *            String to be resolved
	 * @return Resolved String
	 */
	private String resolveTokens(String buf)
	{
		RAS.entry(RASLevel.DEBUG_MIN, new String[] {buf});

		// now replace with normal properties
		int STATE_NOTHING = 0;
		int STATE_TOKEN = 1;
		int state = STATE_NOTHING;

		StringBuffer str = new StringBuffer();
		StringBuffer token = new StringBuffer();

		// A null input yields an empty string rather than null, so missing deploy or start values
		// reach fixQuotes as "".
		if (buf != null)
		{
			for (int i = 0; i < buf.length(); i++)
			{
				char c = buf.charAt(i);

				if (c == '<')
				{
					// start of new token
					state = STATE_TOKEN;
					token = new StringBuffer();
				}
				else if (state == STATE_TOKEN && c != '>')
				{
					// Token in progress
					token.append(c);
				}
				else if (c == '>')
				{
					// end of this token
					state = STATE_NOTHING;

					// The token name is looked up as a property key with its original case. For
					// example, with port=9080, -p <port> becomes -p 9080. Unknown names are kept
					// as <name>. Substituted values are not scanned again for further tokens.
					String tokenVal = props.getProperty(token.toString());
					if (tokenVal != null)
					{
						str.append(tokenVal);
					}
					else
					{
						str.append('<' + token.toString() + '>');
					}
					token = new StringBuffer();
				}
				else
				{
					str.append(c);
				}
			}
		}

		RAS.traceText(RASLevel.DEBUG_MIN, "Returning [" + str.toString() + "]");

		RAS.exit(RASLevel.DEBUG_MIN);
		return str.toString();
	} // resolveTokens

	/**
	 * Get a list of environment entries which are for this application. It returns just the SERVICE MODULE
	 * environment variables
	 * 
	 * @return environment entries in properties format
	 */
	public Vector getEnvironmentEntries()
	{
		return envEntries;
	} // getEnvironmentEntries()

	/**
	 * Processes the SERVICE MODULE keys
	 * 
	 * @param serviceName
	 *            key for the service module
	 * @param serviceValue
	 *            the value for the property
	 */
	private void addServiceModule(String serviceName, String serviceValue)
	{
		RAS.entry(RASLevel.DEBUG_MIN, new String[] {serviceName, serviceValue});

		String svcValue = serviceValue;

		// serviceName arrives upper-cased, with the SERVICEMODULE. prefix removed, for example
		// ABC.CLASSPATH. A name with no '.' is only traced and ignored.
		int index = serviceName.indexOf(DELIM);
		if (index != -1)
		{
			String entryVal = serviceName.substring(0, index);
			
			String svc = null;
			if (!System.getProperty("os.name").toLowerCase().startsWith("windows") && Character.isDigit(productCode.charAt(0)))
			{
				// When not on Windows and the product code starts with a digit
				// we will add a letter "K" at the beginning of variable name
				// This prevents variables from being created with a digit as starting character
				RAS.traceText(RASLevel.DEBUG_MID, "Adding \"k\" before product code because first letter is digit."
						+ "It prevents from variables with digit as a first letter");
				// For example, with product code 3Z and key SERVICEMODULE.ABC.CLASS, the module
				// name is K3ZABC on non-Windows systems and 3ZABC on Windows.
				svc = "K" + productCode + entryVal;
			} else {
				svc = productCode + entryVal;
			}	
			if (serviceModules.contains(svc) == false)
			{
				// Each module name is kept once, however many keys it has. Keys with another
				// suffix still register the module name but add no environment entry.
				serviceModules.add(svc);
			}

			// CLASSPATH must be tested before CLASS, because CLASS is a prefix of CLASSPATH. With
			// the order swapped, classpath values would be recorded as __CLASS entries.
			if (serviceName.startsWith(entryVal + DELIM + CLASSPATH))
			{
				// Remove the quotes
				svcValue = svcValue.replaceAll("\"", "");
				// Only classpath values have their double quotes stripped; values matched by the
				// CLASS branch keep theirs.
				envEntries.add(svc + SEPERATOR + CLASSPATH + "=" + svcValue);
			}
			else if (serviceName.startsWith(entryVal + DELIM + CLASS))
			{
				envEntries.add(svc + SEPERATOR + CLASS + "=" + svcValue);
			}
		}
		else
		{
			RAS.traceText(RASLevel.DEBUG_MIN, "Bad " + SERVICEMODULE + " Key: " + serviceName);
		}
		
		RAS.exit(RASLevel.DEBUG_MIN);
		return;
	} // addServiceModule

	/**
	 * This method will convert the CLASSPATH Values when running on Windows. Colons (:) are replaced with (;) and
	 * forward slashes (/) are replaced with (\)
	 * 
	 * @param classPath
	 *            old classpath
	 * @return changed classpath
	 */
	private String convertClassPath(String classPath)
	{
		RAS.entry(RASLevel.DEBUG_MIN, new String[] {classPath});

		String changedValue = classPath;

		// If running on windows, (:) are replaced with (;)
		// and forward slash (/) are replaced with (\)
		if (Utils.isWindows())
		{
			// Every colon becomes ';', including one written literally after a drive letter in the
			// file, so C:/lib becomes C;\lib.
			changedValue = classPath.replace('/', '\\').replace(':', ';');
		}

		RAS.traceText(RASLevel.DEBUG_MIN, "classPath[" + changedValue + "]");

		RAS.exit(RASLevel.DEBUG_MIN);
		return changedValue;
	}

	/**
	 * Get the string representing the service module name(s), separated by spaces.
	 * 
	 * @return names
	 */
	public String getServiceModuleNames()
	{
		RAS.entry(RASLevel.DEBUG_MIN);

		StringBuffer modules = new StringBuffer();
		if (serviceModules.size() > 0)
		{
			Enumeration e = serviceModules.elements();
			while (e.hasMoreElements())
			{
				String mod = (String) e.nextElement();
				modules.append(mod);
				// Every name is followed by a space, so the result has a trailing space, for
				// example "K3ZABC K3ZDEF ". With no modules it is an empty string.
				modules.append(' ');
			} // end while
		} // end if

		RAS.traceText(RASLevel.DEBUG_MIN, "modules [" + modules + "]");

		RAS.exit(RASLevel.DEBUG_MIN);
		return modules.toString();
	} // getServiceModuleNames

	/** 
	 * Deploy each enterprize application
	 * 
	 * @param profile
	 *            eWAS profile
	 * @param reg
	 *            eWAS registry
	 * @param startAfterDeploy
	 *            whether to start the applications after deployment
	 * @return 0 on success, 2 if a deployment or user addition failed, 3 if a start failed, 4 if start parameters
	 *            were missing
	 */
	public int deploy(EwasProfile profile, EwasRegistry reg, boolean startAfterDeploy)
	{
		RAS.entry(RASLevel.DEBUG_MIN, new String[] {"EwasProfile:" + profile.getEwasProfile(),
				"EwasRegistry:" + reg.getRegistryFile(),
			Boolean.toString(startAfterDeploy)});

		// Assume everything has passed
		int rc = Constants.DEPLOY_RET_CODE_SUCCESS;

		// Add any users now (if any exist)
		if (!addUsers(profile, ewasUser, ewasPass, reg))
			rc = Constants.DEPLOY_RET_CODE_DEPLOY_FAIL;

		// Get a listing of objects which need to be deployed
		DeployableObject[] objs = getDeployableObjects();
		
		for (int i = 0; i < objs.length; i++)
		{
			RAS.traceText(RASLevel.DEBUG_MIN, objs[i].toString());

			String clName = objs[i].getName();
			String clVer = objs[i].getVersion();
			String dpFile = objs[i].getDeployFile();
			String dpType = objs[i].getDeployType();
			String dpParam = objs[i].getDeployParameters();
			String dpClasspath = objs[i].getDeployClasspath();
			String rdpFile = objs[i].getRedeployFile();
			String rdpType = objs[i].getRedeployType();
			String rdpParam = objs[i].getRedeployParameters();			
			String rdpClasspath = objs[i].getRedeployClasspath();			
			String stFile = objs[i].getStartFile();
			String stType = objs[i].getStartType();
			String stParam = objs[i].getStartParameters();
			String stClasspath = objs[i].getStartClasspath();
			String rstFile = objs[i].getRestartFile();
			String rstType = objs[i].getRestartType();
			String rstParam = objs[i].getRestartParameters();			
			String rstClasspath = objs[i].getRestartClasspath();			
			
			RAS.traceText(RASLevel.DEBUG_MIN, "Deploy params [" + dpParam + "]");

			// Fix any quotes
			dpParam = Utils.fixQuotes(resolveTokens(dpParam));

			RAS.traceText(RASLevel.DEBUG_MIN, "Deploy Fixed params  [" + dpParam + "]");
			RAS.traceText(RASLevel.DEBUG_MIN, "Re-Deploy params [" + rdpParam + "]");

			// Fix any quotes
			rdpParam = Utils.fixQuotes(resolveTokens(rdpParam));

			RAS.traceText(RASLevel.DEBUG_MIN, "Re-Deploy Fixed params  [" + rdpParam + "]");
			RAS.traceText(RASLevel.DEBUG_MIN, "Deploy classpath [" + dpClasspath + "]");
			
			dpClasspath = Utils.fixQuotes(resolveTokens(dpClasspath));

			RAS.traceText(RASLevel.DEBUG_MIN, "Deploy Fixed classpath  [" + dpClasspath + "]");
			RAS.traceText(RASLevel.DEBUG_MIN, "Redeploy classpath [" + rdpClasspath + "]");
			
			rdpClasspath = Utils.fixQuotes(resolveTokens(rdpClasspath));

			RAS.traceText(RASLevel.DEBUG_MIN, "Redeploy Fixed classpath  [" + rdpClasspath + "]");
			RAS.traceText(RASLevel.DEBUG_MIN, "Start classpath [" + stClasspath + "]");
			
			stClasspath = Utils.fixQuotes(resolveTokens(stClasspath));

			RAS.traceText(RASLevel.DEBUG_MIN, "Start Fixed classpath  [" + stClasspath + "]");
			RAS.traceText(RASLevel.DEBUG_MIN, "Restart classpath [" + rstClasspath + "]");
			
			rstClasspath = Utils.fixQuotes(resolveTokens(rstClasspath));

			RAS.traceText(RASLevel.DEBUG_MIN, "Start Fixed classpath  [" + rstClasspath + "]");
			RAS.traceText(RASLevel.DEBUG_MIN, "Start params [" + stParam + "]");
					

			// Fix any quotes
			stParam = Utils.fixQuotes(resolveTokens(stParam));

			RAS.traceText(RASLevel.DEBUG_MIN, "Start Fixed params  [" + stParam + "]");
			RAS.traceText(RASLevel.DEBUG_MIN, "Restart params [" + rstParam + "]");

			// Fix any quotes
			rstParam = Utils.fixQuotes(resolveTokens(rstParam));

			RAS.traceText(RASLevel.DEBUG_MIN, "Restart Fixed params  [" + rstParam + "]");

			// Objects come from getDeployableObjects in sorted id order. rc holds the code of the
			// last failure, so a later 2 replaces an earlier 4 or 3, and a later success leaves it
			// unchanged.
			if (!reg.entryExists(clName)) {
                // if we are supposed to start the enterprise application after 
                // deployment, then ensure we have the correct values provided
                if (startAfterDeploy && (stFile == null || stFile.length() == 0 || stType == null || stType.length() == 0)) {
					RAS.traceText(RASLevel.LOG_INFO, "Deploy FAILED for [" + dpFile + "], start params were not provided");
					rc = Constants.DEPLOY_RET_CODE_MISSING_PARAMS;
                } else {
                	
					// Deploy it
					RAS.traceText(RASLevel.DEBUG_MIN, "Fresh Deploy of [" + clName + "]");
					// The start file and type were checked before this point, so a missing start
					// value blocks the whole deployment, not just the start.
					if (!profile.deploy(dpType, dpFile, dpParam, dpClasspath))
					{
						RAS.traceText(RASLevel.LOG_INFO, "Deploy FAILED for [" + dpFile + "]");
						rc = Constants.DEPLOY_RET_CODE_DEPLOY_FAIL;
                    } else {
						// update our list
                        reg.addEntry(clName, clVer);
                        
						// If we are to start the app
						if (!startAfterDeploy) {
							continue;
						}
						
						if (!profile.start(stType, stFile, stParam, stClasspath)) {
							RAS.traceText(RASLevel.LOG_INFO, "Start eWAS application FAILED for [" + stFile + "]");
                            rc = Constants.DEPLOY_RET_CODE_START_FAIL;
                        } 
                    } 
					} 
			} else if (reg.isNewer(clName, clVer)) {
				// re-deploy since we have a new version; if we need to restart it,
                // ensure the restart values are provided
                if (startAfterDeploy && (rstFile == null || rstFile.length() == 0 || rstType == null || rstType.length() == 0)) {
					RAS.traceText(RASLevel.LOG_INFO, "Re-Deploy FAILED for [" + dpFile + "], restart params were not provided");
					rc = Constants.DEPLOY_RET_CODE_MISSING_PARAMS;
                } else {                
                    // update a new version
					RAS.traceText(RASLevel.DEBUG_MIN, "Re-Deploy of [" + clName + "]");
					// Redeploy also requires the restart file and type up front when starting is
					// requested. Otherwise rc is 4 and the registry keeps the older version, so
					// the redeploy is tried again on the next run.
					if (!profile.deploy(rdpType, rdpFile, rdpParam, rdpClasspath))
					{
						RAS.traceText(RASLevel.LOG_INFO, "Re-Deploy FAILED for [" + rdpFile + "]");
						rc = Constants.DEPLOY_RET_CODE_DEPLOY_FAIL;
                    } else {
                        
						// update our list
                        reg.addEntry(clName, clVer);
                        // If we are to start the app
						if (!startAfterDeploy) {
							continue;
						}
						// restart our app
						if (!profile.restart(rstType, rstFile, rstParam, rstClasspath)) {
							RAS.traceText(RASLevel.LOG_INFO, "Restart eWAS application FAILED for [" + rstFile + "]");
                            rc = Constants.DEPLOY_RET_CODE_START_FAIL;
                        }
                    }                    
                }
			}
			else
			{
				// no need to deploy
				RAS.traceText(RASLevel.DEBUG_MIN, "No deployment required, version is current [" + clName + "]");
			} 

		}

		RAS.exit(RASLevel.DEBUG_MIN, rc);
		return rc;
	} // deploy

	/**
	 * Add the users to eWAS which need to be added. Loop through and add these users by using a temporary random
	 * password.
	 * 
	 * @param profile
	 *            eWAS Profile
	 * @param ewasUser
	 *            user for scripting
	 * @param ewasPass
	 *            password
	 * @param reg
	 *            Ewas Registry
	 * @return success, failure
	 */
	private boolean addUsers(EwasProfile profile, String ewasUser, String ewasPass, EwasRegistry reg)
	{
		RAS.entry(RASLevel.DEBUG_MIN, new String[] {"EwasProfile:" + profile.getEwasProfile(), ewasUser, "********",
				"EwasRegistry:" + reg.getRegistryFile()});

		boolean rc = true;

		// Loop through the NEWUSER keys and collect the users to add
		Enumeration keys = props.propertyNames();
		while (keys.hasMoreElements())
		{
			String key = (String) keys.nextElement();
			String value = props.getProperty(key);

			// The NEWUSER prefix is matched case-insensitively, and the value is the user name.
			// Users already present in the registry are skipped.
			if (key.toUpperCase(Locale.ENGLISH).startsWith(NEWUSER))
			{
				if (reg.entryExists(value))
				{
					RAS.traceText(RASLevel.DEBUG_MIN, "User already exists [" + value + "]");
				}
				else
				{
					RAS.traceText(RASLevel.DEBUG_MIN, "Need to add user [" + value + "]");
					userMap.put(key, value);
				}
			}
		} // end while

		// Now loop and add these users
		// Add new user to eWAS
		Enumeration e = userMap.keys();
		while (e.hasMoreElements())
		{
			String key = (String) e.nextElement();
			String userName = (String) userMap.get(key);

			// A fresh password is generated for each user. A failure for one user sets rc to false
			// but does not stop the remaining users.
			String tmpPass = Utils.getRandomPassword(PASSWORD_LENGTH);

			// Change the password in our properties file
			RAS.traceText(RASLevel.DEBUG_MIN, "Adding new key for password [" + key + ".PASSWORD]");
			// The key keeps its original case, so NEWUSER.1 gains NEWUSER.1.PASSWORD. Users are
			// added before getDeployableObjects and resolveTokens run, so a <NEWUSER.1.PASSWORD>
			// token in deploy or start values resolves to this temporary password.
			props.put(key + ".PASSWORD", tmpPass);

			if (!profile.addUser(ewasUser, ewasPass, userName, tmpPass))
			{
				RAS.traceText(RASLevel.DEBUG_MIN, "Failed to add user [" + userName + "]");
				rc = false;
			}
			else
			{
				// The registry stores the user under the user name, with the encrypted temporary
				// password as its value. Applications use the same registry and are checked by
				// name with entryExists, so a user and an application with the same name count as
				// one entry.
				reg.addEntry(userName, CryptoUtils.encrypt(itmHome, tmpPass));
			}
		}

		RAS.exit(RASLevel.DEBUG_MIN, rc);
		return rc;
	} // addUsers
} // EwasConfiguration
