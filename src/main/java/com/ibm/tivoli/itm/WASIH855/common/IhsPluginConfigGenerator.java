/*
 * Regenerates the plug-in configuration by running the GenPluginCfg script under the ewas home,
 * then copies the body of the UriGroup element from the generated plugin-cfg.xml into the web
 * server's plugin-cfg.xml. refreshPlugin drives the flow: the script runs first, and the UriGroup
 * copy happens only when the script exits with 0. Every file location is built from the itmHome
 * given to the constructor, using fixed subdirectories on Windows and an installed-architecture
 * directory elsewhere. 0 means success or nothing to change; the shown failure paths return -1 and
 * record the reason only in the RAS trace.
 */
package com.ibm.tivoli.itm.WASIH855.common;

import com.ibm.tivoli.itm.WASIH855.ras.RAS;
import com.ibm.tivoli.itm.WASIH855.ras.RASLevel;

import java.io.File;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IhsPluginConfigGenerator {
	/**
	 * Chosen once at class load from the platform; getGenPluginCmd looks for this script in the
	 * bin directory of the ewas home.
	 */
	private final static String GEN_PLUGIN_SCRIPT = (Utils.isWindows()) ? "GenPluginCfg.bat" : "GenPluginCfg.sh";
	private final static String PLUGIN_NAME = "plugin-cfg.xml";
	/**
	 * Root of every path this class builds; the ewas and IHS homes are derived from it again on
	 * each call, so nothing is cached.
	 */
	private final String itmHome;
	
	/**
	 * Constructor. Must be called if any action on plug-in should be performed.
	 * @param itmHome value of ITM_HOME environment variable
	 */
	public IhsPluginConfigGenerator(String itmHome){
		this.itmHome = itmHome;
	}
	
	/**
	 * Returns 0 when the script succeeded and the web server's UriGroup now matches, or already
	 * matched, the generated one. A missing script, a failed run or a non-zero exit gives -1 and
	 * leaves the web server file untouched.
	 */
	public int refreshPlugin(String ewasProfileName, String webServerName){
		RAS.entry(RASLevel.DEBUG_MID);
		RAS.traceText(RASLevel.DEBUG_MID, "ewasProfileName: " + ewasProfileName);
		RAS.traceText(RASLevel.DEBUG_MID, "webServerName: " + webServerName);
		int returnValue = executeGenPluginCfgScript(getGenPluginCmd());
		if(returnValue == 0){
			returnValue = replaceUriGroup(getGeneratedPlugin(ewasProfileName), getOriginalPlugin(webServerName));
		}
		RAS.traceText(RASLevel.DEBUG_MID, "Return value: " + returnValue);
		RAS.exit(RASLevel.DEBUG_MID);				
		return returnValue;
		
	}
	
	/**
	 * Runs the script with no arguments and waits for it to finish. A missing file, any exception
	 * or any non-zero exit code is reduced to -1, so the real exit code is kept only in the trace.
	 */
	private int executeGenPluginCfgScript(String genPluginCmd){
		RAS.entry(RASLevel.DEBUG_MID);
		RAS.traceText(RASLevel.DEBUG_MID, "genPluginCmd: " + genPluginCmd);
		int returnValue = -1;
		if (!new File(genPluginCmd).exists()){
			RAS.traceText(RASLevel.DEBUG_MID, "File " + genPluginCmd + " doesn't exists");
		}
		else{
			try {
				ProcessExecutionResult result = ProcessRunner.runProcess(genPluginCmd);
				int returnCode = result.getResult();
				RAS.traceText(RASLevel.DEBUG_MID, "Return code: " + returnCode);
				RAS.traceText(RASLevel.DEBUG_MID, "Stdout: " + result.getStdout().toString());
				RAS.traceText(RASLevel.DEBUG_MID, "Stderr: " + result.getStderr().toString());
				if(returnCode == 0) returnValue = 0; 
			} catch (IOException e) {
				RAS.traceText(RASLevel.DEBUG_MID, e.getMessage());
			} catch (InterruptedException e) {
				RAS.traceText(RASLevel.DEBUG_MID, e.getMessage());
			}
			catch (Exception e) {
				RAS.traceText(RASLevel.DEBUG_MID, e.getMessage());
			}
		}
		RAS.traceText(RASLevel.DEBUG_MID, "Return value: " + returnValue);
		RAS.exit(RASLevel.DEBUG_MID);				
		return returnValue;
	}

	private int replaceUriGroup(String srcPlugin, String destPlugin) {
		RAS.entry(RASLevel.DEBUG_MID);
		RAS.traceText(RASLevel.DEBUG_MID, "srcPlugin: " + srcPlugin);
		RAS.traceText(RASLevel.DEBUG_MID, "destPlugin: " + destPlugin);
		//get UriGroup from src file
		String srcUriGroup = getUriGroupContent(srcPlugin);
		//check if read of UriGroup from source file was successful
		if(srcUriGroup == null){
			RAS.traceText(RASLevel.DEBUG_MID, "Can't read UriGroup in plugin file: " + srcPlugin);
			RAS.exit(RASLevel.DEBUG_MID);
			return -1;
		}
		//get UriGroup from dest file
		String destUriGroup = getUriGroupContent(destPlugin);
		//check if read of UriGroup from dest file was successful
		if(destUriGroup == null){
			RAS.traceText(RASLevel.DEBUG_MID, "Can't read UriGroup in plugin file: " + destPlugin);
			RAS.exit(RASLevel.DEBUG_MID);
			return -1;
		}
		//check if existing UriGroup is already equal to new one (ignoring whitespace). If yes, than nothing to do. Exiting
		if(srcUriGroup.replaceAll("\\s", "").equals(destUriGroup.replaceAll("\\s", ""))){
			RAS.traceText(RASLevel.DEBUG_MID, "There are no differences between UriGroup in : " + srcPlugin +
					" and " + destPlugin);
			RAS.traceText(RASLevel.DEBUG_MID, "Nothing to do. Exiting.");
			RAS.exit(RASLevel.DEBUG_MID);			
			return 0;
		}
		//replace existing UriGroup in dest file with new one from src file
		int returnValue = replaceUriGroupInFile(destPlugin, srcUriGroup);
		//if replaced successfully, print old and new data
		if(returnValue == 0){
			RAS.traceText(RASLevel.DEBUG_MID, "UriGroup successfuly changed");
			RAS.traceText(RASLevel.DEBUG_MID, "Orginal UriGroup: " + destUriGroup);
			RAS.traceText(RASLevel.DEBUG_MID, "New UriGroup: " + srcUriGroup); 
		}
		RAS.exit(RASLevel.DEBUG_MID);				
		return returnValue;
	}

	private String getUriGroupContent(String pluginFile) {
		RAS.entry(RASLevel.DEBUG_MID);
		if(new File(pluginFile).exists()){
			String fileContent = FileOperations.readFileToString(pluginFile);
			// compile regular expression for UriGroupmatch
			Pattern pattern = Pattern.compile(".*<UriGroup.*?>(.*)</UriGroup\\w*>.*",Pattern.DOTALL);
			Matcher matcher = pattern.matcher(fileContent);
			// check if there is match
			if (matcher.matches()) {
				String uriGroupContent = matcher.group(1);
				RAS.traceText(RASLevel.DEBUG_MID, "UriGroupContent: " + uriGroupContent);
				RAS.exit(RASLevel.DEBUG_MID);				
				return uriGroupContent;
			} 
			else {
				RAS.traceText(RASLevel.DEBUG_MID, "UriGroup not found in file: " + pluginFile);		
			}
		}
		else{
			RAS.traceText(RASLevel.DEBUG_MID, "File doesn't exist. " + pluginFile);
		}
		RAS.exit(RASLevel.DEBUG_MID);		
		return null;
	}

	private int replaceUriGroupInFile(String pluginFile, String newUriGroup) {
		// Returns -1 when no UriGroup can be extracted; otherwise the old body is replaced within
		// the full content and the result of Utils.replaceFileContent is passed back unchanged.
		String originalContent = FileOperations.readFileToString(pluginFile);
		String uriGroupContent = getUriGroupContent(pluginFile);
		if(uriGroupContent == null) return -1;
		String newContent = Utils.replaceSubstring(originalContent, uriGroupContent, newUriGroup);
		return Utils.replaceFileContent(pluginFile, newContent);
	}

	private String getGenPluginCmd(){
		StringBuffer genPluginCommand = new StringBuffer()
					.append(getEwasHome())
					.append("/bin/")
					.append(GEN_PLUGIN_SCRIPT);
		return genPluginCommand.toString();
	}
	
	/**
	 * Builds <ewasHome>/profiles/<profile>/config/cells/plugin-cfg.xml, which refreshPlugin reads
	 * as the source after the script has run.
	 */
	private String getGeneratedPlugin(String ewasProfileName){
		String ewasHome = getEwasHome();
		StringBuffer generatedPluginPath = new StringBuffer()
					.append(ewasHome)
					.append("/profiles/")
					.append(ewasProfileName)
					.append("/config/cells/")
					.append(PLUGIN_NAME);
		return generatedPluginPath.toString();
	}
	
	/**
	 * On Windows with itmHome C:/ITM and webServerName web1 this gives
	 * C:/ITM/IHSPlugins/config/web1/plugin-cfg.xml.
	 */
	private String getOriginalPlugin(String webServerName){
		String ihsHome = getIhsHome();		
		StringBuffer originalPluginPath = new StringBuffer()
					.append(ihsHome)
					.append("/config/")
					.append(webServerName)
					.append('/')
					.append(PLUGIN_NAME);
		return originalPluginPath.toString();
	}
	
	private String getEwasHome(){
		String ewasHome;
		if(Utils.isWindows()){
			ewasHome = itmHome + "/CNPSJ";
		}
		else{
			// Outside Windows the ewas home sits under the architecture directory that Utils
			// reports for the product code.
			String arch = Utils.getInstalledArchitecture(itmHome, Constants.EWAS_PRODCODE);
			ewasHome = itmHome + "/" + arch + "/" + Constants.EWAS_PRODCODE;
		}
		return ewasHome;
	}
	
	private String getIhsHome(){
		String ihsHome;
		if(Utils.isWindows()){
			ihsHome = itmHome + "/IHSPlugins";
		}
		else{
			String arch = Utils.getInstalledArchitecture(itmHome, Constants.IHS_PRODCODE);
			ihsHome = itmHome + "/" + arch + "/" + Constants.IHS_PRODCODE + "/ihs/Plugins";
		}
		return ihsHome;
	}
}
