/*
 * Builds web server and plugin configuration files for this installer, and answers a few questions
 * about the host. Each copy method loads a template from the classpath through loadInputStream and
 * swaps its --NAME-- markers in memory. It then overwrites the target file at a fixed path under
 * the given directory and closes its streams in a finally block. copyPluginConfigFiles then
 * refreshes the plugin through IhsPluginConfigGenerator, using the profile name that
 * getEwasProfileName reads from the product configuration. The remaining helpers pick a response
 * file name by OS, read a launcher path from the Windows registry with reg query, and test whether
 * id -u reports 0.
 */
package com.ibm.tivoli.itm.WASIH855;

import com.ibm.tivoli.itm.WASIH855.common.AbstractITMConfig;
import com.ibm.tivoli.itm.WASIH855.common.Constants;
import com.ibm.tivoli.itm.WASIH855.common.IhsPluginConfigGenerator;
import com.ibm.tivoli.itm.WASIH855.common.ProcessExecutionResult;
import com.ibm.tivoli.itm.WASIH855.common.ProcessRunner;
import com.ibm.tivoli.itm.WASIH855.common.UnixITMConfig;
import com.ibm.tivoli.itm.WASIH855.common.Utils;
import com.ibm.tivoli.itm.WASIH855.common.WindowsITMConfig;
import com.ibm.tivoli.itm.WASIH855.ras.RAS;
import com.ibm.tivoli.itm.WASIH855.ras.RASLevel;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.regex.Matcher;

public class PluginUtil {
    /**
     * Classpath resource name, not a file path; the written copy goes to the path from
     * getPluginConfigFilePath.
     */
    private static final String PLUGIN_CONFIG_FILE = "plugin-cfg.xml";
    /**
     * copyIhsConfigFile picks one of these three templates: Windows first, then AIX, and the Linux
     * one for any other OS.
     */
    private static final String IHS_CONFIG_FILE_WIN = "httpd.conf.win";
    private static final String IHS_CONFIG_FILE_LINUX = "httpd.conf.linux";
    private static final String IHS_CONFIG_FILE_AIX = "httpd.conf.aix";

    private static final String IHS_MIME_FILE = "mime.types";

    /**
     * Appended directly to the given directory, so "/opt/wp" becomes
     * "/opt/wp/config/ITMWebServer/plugin-cfg.xml"; the Windows constants hold the same text.
     */
    private static final String PLUGIN_CONFIG_PATH_UNIX = "/config/ITMWebServer/plugin-cfg.xml";
    private static final String HTTPD_CONF_PATH_UNIX = "/conf/httpd.conf";
    private static final String MIME_TYPE_CONF_PATH_UNIX = "/conf/mime.types";

    private static final String PLUGIN_CONFIG_PATH_WIN = "/config/ITMWebServer/plugin-cfg.xml";
    private static final String HTTPD_CONF_PATH_WIN = "/conf/httpd.conf";
    private static final String MIME_TYPE_CONF_PATH_WIN="/conf/mime.types";

    /**
     * Queried with reg query; the Wow6432Node key below is the 32-bit registry view and is tried
     * only when this one yields an empty string.
     */
    private static final String IIM_REG_LOCATION = "HKEY_LOCAL_MACHINE\\SOFTWARE\\IBM\\Installation Manager";
    private static final String IIM_REG_WOW_LOCATION = "HKEY_LOCAL_MACHINE\\SOFTWARE\\Wow6432Node\\IBM\\Installation Manager";

    /**
     * ewasDir is passed to getEwasProfileName as its second argument, which UnixITMConfig receives
     * as the user.
     */
    public static void copyPluginConfigFiles(String host, String webPluginDir, String itmHome, String ewasDir) throws IOException {
        RAS.entry(RASLevel.DEBUG_MID, new String[]{host, webPluginDir, itmHome, ewasDir});

        RAS.traceText(RASLevel.LOG_INFO, "Preparing plugin config files");

        InputStream stream = null;
        OutputStream outStream = null;

        try {

            // A missing resource gives null, and loadInputStream calls stream.getClass() first, so
            // the failure surfaces as a NullPointerException, not an IOException.
            stream = PluginUtil.class.getClassLoader().getResourceAsStream(PLUGIN_CONFIG_FILE);
            String content = loadInputStream(stream);

            // As in copyIhsConfigFile, the values are quoted, so backslashes and dollar signs in
            // host or directory values are copied as they are.
            content = content.replaceAll("--HOST--", Matcher.quoteReplacement(host))
                    .replaceAll("--WEBPLUGIN_DIR--", Matcher.quoteReplacement(webPluginDir))
                    .replaceAll("--ITM_HOME--", Matcher.quoteReplacement(itmHome));

            // FileOutputStream truncates any existing file and does not create missing parent
            // directories.
            outStream = new FileOutputStream(getPluginConfigFilePath(webPluginDir));
            // getBytes uses the platform default charset, the same one loadInputStream decodes
            // with, so the text keeps its encoding.
            outStream.write(content.getBytes());

        } finally {
            Utils.closeQuietly(stream);
            Utils.closeQuietly(outStream);
        }

        RAS.traceText(RASLevel.LOG_INFO, "Refreshing plugin config file");
        // Runs after the finally block has closed the output stream, so the generator sees the
        // fully written file.
        new IhsPluginConfigGenerator(itmHome).refreshPlugin(getEwasProfileName(itmHome, ewasDir), Constants.IHS_WEBSERVER_NAME);

        RAS.traceText(RASLevel.LOG_INFO, "Plugin config file ready");
        RAS.exit(RASLevel.DEBUG_MID);
    }

    public static void copyIhsConfigFile(String host, String ihsDir, String webPluginDir, String itmHome,
                                         String tepsBarch ) throws IOException {
        RAS.entry(RASLevel.DEBUG_MID, new String[]{host, ihsDir, webPluginDir, itmHome, tepsBarch});

        String configResource;

        if (Utils.isWindows()) {
            configResource = IHS_CONFIG_FILE_WIN;
        } else if (Utils.isAix()) {
            configResource = IHS_CONFIG_FILE_AIX;
        } else {
            configResource = IHS_CONFIG_FILE_LINUX;
        }

        InputStream stream = null;
        FileInputStream inStream = null;
        OutputStream outStream = null;

        try {
            RAS.traceText(RASLevel.LOG_INFO, "Opening resource with IHS configuration: " + configResource);
            stream = PluginUtil.class.getClassLoader().getResourceAsStream(configResource);
            String content = loadInputStream(stream);
            RAS.traceText(RASLevel.LOG_INFO, "Config file loaded, replacing variables");

            // replaceAll treats each replacement as a pattern in which '\' and '$' are escapes, so
            // the values are quoted and a Windows directory keeps its backslashes.
            content = content.replaceAll("--TEPSBARCH--", Matcher.quoteReplacement(tepsBarch))
                    .replaceAll("--ITM_HOME--", Matcher.quoteReplacement(itmHome))
                    .replaceAll("--HOST--", Matcher.quoteReplacement(host))
                    .replaceAll("--IHS_DIR--", Matcher.quoteReplacement(ihsDir))
                    .replaceAll("--WEBPLUGIN_DIR--", Matcher.quoteReplacement(webPluginDir));

            // The same path is read below for the existing plugin line and then overwritten; the
            // read must finish before the FileOutputStream opens, because opening it empties the
            // file.
            String ihsConfigFilePath = getIhsConfigFilePath(ihsDir);

            RAS.traceText(RASLevel.LOG_INFO, "Getting webplugin configuration from existing httpd.conf file");
            try {
                // The inner try has no catch, so if httpd.conf does not exist yet the
                // FileNotFoundException propagates and nothing is written.
                inStream = new FileInputStream(ihsConfigFilePath);
                // Splitting on "\n" leaves a trailing "\r" on CRLF lines, and that "\r" is copied
                // into the new content along with the line.
                String[] lines = loadInputStream(inStream).split("\n");
                for (int i = 0; i < lines.length; i++) {
                    // Only the first line containing was_ap22_module is carried over, whatever
                    // else it holds. It is appended after the template on a new line.
                    if (lines[i].indexOf("was_ap22_module") != -1 ) {
                        RAS.traceText(RASLevel.LOG_INFO, "Adding line from existing httpd.conf file " + lines[i]);
                        content += ("\n" + lines[i]);
                        break;
                    }

                }
            } finally {
                Utils.closeQuietly(inStream);
            }

            outStream = new FileOutputStream(ihsConfigFilePath);
            outStream.write(content.getBytes());
            RAS.traceText(RASLevel.LOG_INFO, "IHS config saved to " + ihsConfigFilePath);

        } finally {
            Utils.closeQuietly(stream);
            Utils.closeQuietly(outStream);
        }

        RAS.exit(RASLevel.DEBUG_MID);
    }

    /**
     * Copies the mime resource unchanged; no markers are replaced.
     */
    public static void copyIhsMimeFile(String host, String ihsDir) throws IOException {
        RAS.entry(RASLevel.DEBUG_MID, ihsDir);

        InputStream stream = null;
        OutputStream outStream = null;

        try {

            stream = PluginUtil.class.getClassLoader().getResourceAsStream(IHS_MIME_FILE);
            String content = loadInputStream(stream);

            outStream = new FileOutputStream(getIhsMimeFilePath(ihsDir));
            outStream.write(content.getBytes());

            RAS.traceText(RASLevel.LOG_INFO, "Mime file saved");

        } finally {
            Utils.closeQuietly(stream);
            Utils.closeQuietly(outStream);
        }
        RAS.exit(RASLevel.DEBUG_MID);
    }

    /**
     * Reads in 1024-byte chunks until read returns -1. With a non-empty buffer, read blocks until
     * it returns at least one byte, so the loop stops only at end of stream.
     */
    private static String loadInputStream(InputStream stream) throws IOException {
        RAS.entry(RASLevel.DEBUG_MID, stream.getClass());

        byte[] buffer = new byte[1024];
        int i = 0;
        // available() only sizes the initial buffer; ByteArrayOutputStream grows past it as
        // needed.
        ByteArrayOutputStream outStream = new ByteArrayOutputStream(stream.available());

        while((i = stream.read(buffer)) > 0) {
            outStream.write(buffer, 0, i);
        }

        RAS.exit(RASLevel.DEBUG_MID);

        // Decoded with the platform default charset.
        return new String(outStream.toByteArray());
    }

    private static String getPluginConfigFilePath(String webPluginDir) {
        RAS.entry(RASLevel.DEBUG_MID, webPluginDir);

        String path = "";
        if(Utils.isWindows()) {
            path =  webPluginDir + PLUGIN_CONFIG_PATH_WIN;

        } else {
            path =  webPluginDir + PLUGIN_CONFIG_PATH_UNIX;
        }

        RAS.exit(RASLevel.DEBUG_MID, path);
        return path;
    }

    private static String getIhsConfigFilePath(String ihsDir) {
        RAS.entry(RASLevel.DEBUG_MID, ihsDir);

        String path = "";
        if(Utils.isWindows()) {
            path = ihsDir + HTTPD_CONF_PATH_WIN;
        }else {
            path = ihsDir + HTTPD_CONF_PATH_UNIX;
        }
        RAS.exit(RASLevel.DEBUG_MID, path);
        return path;
    }

    private static String getIhsMimeFilePath(String ihsDir) {
        RAS.entry(RASLevel.DEBUG_MID, ihsDir);

        String path = "";
        if(Utils.isWindows()) {
            path = ihsDir + MIME_TYPE_CONF_PATH_WIN;
        }else {
            path = ihsDir + MIME_TYPE_CONF_PATH_UNIX;
        }
        RAS.exit(RASLevel.DEBUG_MID, path);
        return path;
    }

    /**
     * For example, Linux with os.arch "s390x" gives "ihs-install-zlinux.xml" and "amd64" gives
     * "ihs-install-xlinux.xml"; a missing os.arch also falls to xlinux.
     */
    public static String getResponseFileName() {
        RAS.entry(RASLevel.DEBUG_MID);

        String name = "ihs-install-";
        if(Utils.isWindows()) {
            name += "win";
        } else if (Utils.isAix()) {
            name += "aix";
        } else {
            String arch = System.getProperty("os.arch");
            if(arch != null && arch.startsWith("s390")) {
                name += "zlinux";
            } else {
                name += "xlinux";
            }
        }
        RAS.exit(RASLevel.DEBUG_MID, name + ".xml");
        return name + ".xml";
    }

    /**
     * Returns an empty string when neither registry view gives a value, so callers should test for
     * length 0.
     */
    public static String getIIMInstallDir() {
        RAS.entry(RASLevel.DEBUG_MID);

        String iimDir = getRegKeyValue(IIM_REG_LOCATION, "launcher");
        if(iimDir.length() == 0) {
            iimDir = getRegKeyValue(IIM_REG_WOW_LOCATION, "launcher");
        }
        RAS.exit(RASLevel.DEBUG_MID, iimDir);
        return iimDir;
    }

    private static String getRegKeyValue(String regKey, String valueName) {
        RAS.entry(RASLevel.DEBUG_MID, new String[] {regKey, valueName});

        String result = "";
        String orgStdOut = "";

        // The key is wrapped in double quotes because its path contains a space.
        String[] command = {"reg", "query", "\"" + regKey + "\"", "/v", valueName};

        RAS.traceText(RASLevel.LOG_INFO, "Determing IIM install dir by command: \"" +
                Utils.stringArrayToString(command, " ") + "\"");

        try {
            ProcessExecutionResult processResult = ProcessRunner.runProcess(command);

            int resultCode = processResult.getResult();
            RAS.traceText(RASLevel.LOG_INFO, "Script retun code: " + resultCode );
            // A non-zero exit, such as a missing key or value, returns the empty string without
            // parsing output.
            if (resultCode != 0) {
                RAS.exit(RASLevel.DEBUG_MID, result);
                return result;
            }

            orgStdOut = processResult.getStdout().toString();
            // Upper-casing lets the REG_SZ and .EXE searches match in any case, but the returned
            // path is upper-cased too.
            orgStdOut = orgStdOut.toUpperCase();

            RAS.traceText(RASLevel.LOG_INFO, "Registry key: " + regKey + " reg query commmand output: '" + orgStdOut + "'");

        } catch (IOException e) {
            RAS.traceText(RASLevel.LOG_INFO, "Failed to call reg command", e);

        } catch (InterruptedException e) {
            RAS.traceText(RASLevel.LOG_INFO, "Failed to call reg command", e);
        }

        // After an exception orgStdOut is still "", so both searches fail and the result stays
        // empty. Sample output "launcher REG_SZ C:\TOOLS\IM\LAUNCHER.EXE" gives
        // "C:\TOOLS\IM\LAUNCHER", with the .exe suffix dropped. A match at index 0 is rejected by
        // the > 0 test.
        int startIndex = orgStdOut.indexOf("REG_SZ");
        if ( startIndex > 0) {
            // Skips the six characters of "REG_SZ" itself.
            startIndex += 6;
            int endIndex = orgStdOut.indexOf(".EXE");
            if (endIndex > 0) {
                result = orgStdOut.substring(startIndex, endIndex).trim();
                RAS.traceText(RASLevel.LOG_INFO, "IIM path: " + result);
            }
        }

        RAS.exit(RASLevel.DEBUG_MID, result);
        return result;
    }

    /**
     * Starts as true and becomes false only when id -u exits with 0 and prints something other
     * than "0"; a failed or non-zero run leaves it true.
     */
    public static boolean isRoot() {
        RAS.entry(RASLevel.DEBUG_MID);

        boolean result = true;

        try {
            ProcessExecutionResult processResult = ProcessRunner.runProcess("id -u");

            int resultCode = processResult.getResult();
            if (resultCode == 0) {
                String stdOut = processResult.getStdout().toString().trim();
                RAS.traceText(RASLevel.LOG_INFO, "stdOut: " + stdOut);
                result = "0".equals(stdOut);
            }

        } catch (IOException e) {
            RAS.traceText(RASLevel.LOG_INFO, "Failed to call id -u command", e);

        } catch (InterruptedException e) {
            RAS.traceText(RASLevel.LOG_INFO, "Failed to call id -u command", e);
        }

        RAS.exit(RASLevel.DEBUG_MID, result);
        return result;
    }

    public static String getUserHomeDirectory() {
        RAS.entry(RASLevel.DEBUG_MID);

        RAS.exit(RASLevel.DEBUG_MID, System.getProperty("user.home"));

        return System.getProperty("user.home");
    }

    /**
     * Reads KFW_EWAS_PROFILE_NAME from the TEPS product configuration. Only the Unix branch uses
     * user.
     */
    public static String getEwasProfileName(String itmHome, String user) {
        RAS.entry(RASLevel.DEBUG_MID, new String[] {itmHome, user});
        AbstractITMConfig itmConfig;

        if(Utils.isWindows()) {
            itmConfig = new WindowsITMConfig(itmHome, Constants.TEPS_PRODCODE);
        } else {
            itmConfig = new UnixITMConfig(itmHome, Constants.TEPS_PRODCODE, user);
        }

        String result = itmConfig.getEntry("KFW_EWAS_PROFILE_NAME");
        RAS.exit(RASLevel.DEBUG_MID, result);
        return result;
    }

    /**
     * input is a classpath resource name. Each fillMarkers[i][0] is a regular expression and
     * [i][1] an unquoted replacement, so "$1" or "\" in it act as group references or escapes.
     * Pairs apply in order, and later patterns also see text inserted by earlier ones.
     */
    public static void copyFileAndExpandMarkers(String input, String output, String[][] fillMarkers) throws IOException {
        // Array toString logs the array's type and identity hash, not the marker pairs.
        RAS.entry(RASLevel.DEBUG_MID, new String[] {input, output, fillMarkers.toString()});

        InputStream stream = null;
        OutputStream outStream = null;

        try {
            RAS.traceText(RASLevel.LOG_INFO, "Opening file " + input);
            stream = PluginUtil.class.getClassLoader().getResourceAsStream(input);
            String content = loadInputStream(stream);
            RAS.traceText(RASLevel.LOG_INFO, "File loaded, replacing variables");

            for (int i = 0; i < fillMarkers.length; i++) {
                content = content.replaceAll(fillMarkers[i][0], fillMarkers[i][1]);
            }

            outStream = new FileOutputStream(output);
            outStream.write(content.getBytes());
            RAS.traceText(RASLevel.LOG_INFO, "File saved to " + output);

        } finally {
            Utils.closeQuietly(stream);
            Utils.closeQuietly(outStream);
        }

        RAS.exit(RASLevel.DEBUG_MID);
    }
}
