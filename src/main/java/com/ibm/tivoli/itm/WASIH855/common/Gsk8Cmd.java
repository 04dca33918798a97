package com.ibm.tivoli.itm.WASIH855.common;

import com.ibm.tivoli.itm.WASIH855.ras.RAS;
import com.ibm.tivoli.itm.WASIH855.ras.RASLevel;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs gsk8capicmd against keyfiles/keyfile.kdb under the ITM home. The key database is opened
 * through its stash file, so the database password never goes on the command line.
 */
public class Gsk8Cmd {

        private final String itmHome;

        private static final String ITM_KEYDB_FILE = "keyfile.kdb";

        private static final String ITM_STASH_FILE = "keyfile.sth";

        private static final String GSKIT_PRODUCT_CODE = "gs";


        /**
         * Basic Constructor
         * 
         * @param itmHome
         *                complete path of ITM installation home directory
         */
        public Gsk8Cmd(String itmHome) {
                this.itmHome = itmHome;
        }


        /**
         * This method is used to delete a collection of keys in an ITM key
         * database.
         * 
         * @param targetPw
         *                traced on entry; not otherwise used
         * @param keyAliases
         *                array of keys to be deleted
         * @return return code of GSK8 deleting operation
         */
        public int deleteKey(String targetPw, String[] keyAliases) {
                RAS.entry(RASLevel.DEBUG_MID, new String[]{targetPw, Utils.stringArrayToString(keyAliases, " ")});
        
                // Keeps the first non-zero code but still tries every remaining alias. Since each
                // delete returns 0 or -1, the result is 0 or -1.
                int retVal = 0;
                String itmKeyDir = getItmKeyDir();
                
                String stashFileName = getStashFileName();
                // get itm stash file password
                ItmStashFile itmStashFile = new ItmStashFile();
                // The stash password is only checked for null further down. With -stashed the
                // command reads the stash file itself.
                String itmStashPw = itmStashFile.decode(stashFileName);
                
                
                for (int i = 0; i < keyAliases.length; i++) {
                        String keyAlias = keyAliases[i];
                        // In the three-argument constructor, key is the database path and label is
                        // the alias to delete.
                        int rc = deleteKey(new Gsk8CmdArgs(itmKeyDir + File.separator + ITM_KEYDB_FILE, 
                                        itmStashPw, keyAlias));

                        if (retVal == 0) {
                                retVal = rc;
                        }
                }
                RAS.exit(RASLevel.DEBUG_MID, retVal);
                return (retVal);
        }
        
        
        /**
         * This method is used to delete key from ITM key database.
         * 
         * @param gsk8CmdArgs
         *                Gsk8CmdArgs object that contains relevant information:
         *                <ul>
         *                <li>label of the key to be deleted
         *                <li>path to ITM key database file 
         *                <li>ITM stash password 
         *                </ul>
         * @return return code of GSK8 deleting operation
         */
        public int deleteKey(Gsk8CmdArgs gsk8CmdArgs) {

                RAS.entry(RASLevel.DEBUG_MID, gsk8CmdArgs);

                int retVal = -1;
                String command = getGSK8cmd();
                RAS.traceText(RASLevel.DEBUG_MID, "getGSK8cmd: " + command);
                
                
                // Without a stash password the command is not run, and -1 is returned.
                if (gsk8CmdArgs.getPw() == null) {
                        RAS.exit(RASLevel.DEBUG_MID, retVal, "Itm keystore password is null");
                        return (retVal);
                }

                List parameters = new ArrayList();
                // command
                parameters.add(command);
                // action
                parameters.add("-cert");
                parameters.add("-delete");
                // should be stashed
                parameters.add("-stashed");
                // the .kdb file
                parameters.add("-db");
                parameters.add(gsk8CmdArgs.getKey());
                // label to be deleted
                parameters.add("-label");
                parameters.add(gsk8CmdArgs.getLabel());

                List envVariables = getEnvVariables();

                try {
                        ProcessExecutionResult result = ProcessRunner.runProcess((String[]) parameters
                                        .toArray(new String[parameters.size()]), (String[]) envVariables
                                        .toArray(new String[envVariables.size()]));

                        int rc = result.getResult();
                        RAS.traceText(RASLevel.DEBUG_MID, "Return code: " + rc);
                        RAS.traceText(RASLevel.DEBUG_MID, "Stdout: " + result.getStdout().toString());
                        RAS.traceText(RASLevel.DEBUG_MID, "Stderr: " + result.getStderr().toString());
                        // Every non-zero exit code maps to -1. An exception leaves retVal at its
                        // initial -1.
                        if (rc == 0) {
                                retVal = 0;
                        } else {
                                retVal = -1;
                        }
                } catch (IOException e) {
                        RAS.exception(e);
                } catch (InterruptedException e) {
                        RAS.exception(e);
                } catch (Exception e) {
                        RAS.exception(e);
                }

                RAS.exit(RASLevel.DEBUG_MID, retVal);
                return (retVal);
        }
        
        /**
         * This method is used to import packages from the WAS node keystore directory into the ITM key db.
         * 
         * @param wasHome
         *                WAS home directory
         * @param wasProfileName
         *                WAS profile name
         * @param wasCellName
         *                WAS cell name
         * @param wasNodeName
         *                WAS node name
         * @param sourceKeyNames 
         *                array of key files to be imported
         * @param aliasNames
         *                array of package aliases
         * 
         * @return 0 when no errors occur, otherwise the return code of the
         *         first failing import, which ends the processing
         */
        public int importKey(String wasHome, String wasProfileName, String wasCellName, String wasNodeName, 
                        String [] sourceKeyNames, String aliasNames[]) {

                RAS.entry(RASLevel.DEBUG_MID, new String[]{wasProfileName, wasCellName, wasNodeName, 
                                Utils.stringArrayToString(sourceKeyNames, " "), 
                                Utils.stringArrayToString(aliasNames, " ")});
                
                int retVal = 0;

                String stashFileName = getStashFileName();
                // get itm stash file password
                ItmStashFile itmStashFile = new ItmStashFile();
                // The stash is decoded once and reused for every import in the loop.
                String itmStashPw = itmStashFile.decode(stashFileName);

                // aliasNames is indexed in parallel and must be at least as long as
                // sourceKeyNames. Processing stops at the first failure, and imports that already
                // succeeded stay in the database.
                for (int i = 0; i < sourceKeyNames.length; i++) {
                        String sourceKeyName = sourceKeyNames[i];
                        String aliasName = aliasNames[i];
                        retVal = importKey(wasHome,wasProfileName, wasCellName, wasNodeName, sourceKeyName, aliasName, itmStashPw);

                        if (retVal != 0) {
                                break;
                        }
                }
                RAS.exit(RASLevel.DEBUG_MID, retVal);
                return (retVal);
        }

        /**
         * This method is used to import a package from the WAS node keystore directory into the ITM key db.
         * 
         * @param wasHome
         *                WAS home directory
         * @param wasProfileName
         *                WAS profile name
         * @param wasCellName
         *                WAS cell name
         * @param wasNodeName
         *                WAS node name
         * @param keyFile
         *                key file to be imported
         * @param alias
         *                package alias
         * @param pwd
         *                itm key store db password field
         * 
         * @return 0 when no errors occur, -1 otherwise
         */
        public int importKey(String wasHome, String wasProfileName, String wasCellName, String wasNodeName, 
                        String keyFile, String alias, String pwd) {

                String itmKeyDir = getItmKeyDir();

                // For example, "/was", "p1", "c1", "n1" and "k.p12" give
                // "/was/profiles/p1/config/cells/c1/nodes/n1/k.p12".
                String sourceKeyFile = getEwasKeydir(wasHome, wasProfileName, wasCellName, wasNodeName) + '/' + keyFile;
                String itmKeyDbFile = itmKeyDir + '/' + ITM_KEYDB_FILE;

                // Constructor order is (key, label, pw, type, targetKey, targetPw, targetType). So
                // alias is the label, "WebAS" is the source password and pwd is the target
                // password. The null check in importKey(Gsk8CmdArgs) therefore tests "WebAS", not
                // pwd.
                Gsk8CmdArgs gsk8CmdArgs = new Gsk8CmdArgs(sourceKeyFile, alias, "WebAS",
                                "pkcs12", itmKeyDbFile, pwd,"cms");

                return importKey(gsk8CmdArgs);
        }

        /**
         * This method is used to import a package into the ITM key db.
         * 
         * @param gsk8CmdArgs
         *                Gsk8CmdArgs object that contains the follow information:
         *                <ul>
         *                <li>path to source key file 
         *                <li>source key file password 
         *                <li>type of source key file 
         *                <li>path to ITM key database file 
         *                <li>ITM key store password  
         *                <li>ITM key store type 
         *                <li>package alias
         *                </ul>
         * 
         * @return 0 when the GSK8 command succeeds (return code 0 or 23), -1 otherwise
         */
        public int importKey(Gsk8CmdArgs gsk8CmdArgs) {
                RAS.entry(RASLevel.DEBUG_MID, gsk8CmdArgs);
                String command = getGSK8cmd();
                RAS.traceText(RASLevel.DEBUG_MID, "getGSK8cmd: " + command);
        
                if (gsk8CmdArgs.getPw() == null) {
                        RAS.exit(RASLevel.DEBUG_MID, -1, "Itm keystore password is null");
                        return -1;
                }

                int retVal = -1;

                List parameters = new ArrayList();
                // command
                parameters.add(command);
                // action
                parameters.add("-cert");
                parameters.add("-import");
                // source file
                parameters.add("-file");
                parameters.add(gsk8CmdArgs.getKey());
                // label of source file
                parameters.add("-label");
                parameters.add(gsk8CmdArgs.getLabel());
                // password of source file
                parameters.add("-pw");
                parameters.add(gsk8CmdArgs.getPw());
                // target file
                parameters.add("-target");
                parameters.add(gsk8CmdArgs.getTargetKey());
                // uses stashed password to open ITM key database
                parameters.add("-target_stashed");
                // keystore file format (e.g. cms)
                parameters.add("-target_type");
                parameters.add(gsk8CmdArgs.getTargetType());
        
                List envVariables = getEnvVariables();
                try {
                        ProcessExecutionResult result = ProcessRunner.runProcess((String[]) parameters
                                        .toArray(new String[parameters.size()]), (String[]) envVariables
                                        .toArray(new String[envVariables.size()]));
                        
                        int rc = result.getResult();
                        RAS.traceText(RASLevel.DEBUG_MID, "Return code: " + rc);
                        RAS.traceText(RASLevel.DEBUG_MID, "Stdout: " + result.getStdout().toString());
                        RAS.traceText(RASLevel.DEBUG_MID, "Stderr: " + result.getStderr().toString());
                        // Exit code 23 is counted as success, just like 0.
                        if (rc == 0 || rc == 23) {
                                retVal = 0;
                        } else {
                                retVal = -1;
                        }
                } catch (IOException e) {
                        RAS.exception(e);
                } catch (InterruptedException e) {
                        RAS.exception(e);
                } catch (Exception e) {
                        RAS.exception(e);
                }

                RAS.exit(RASLevel.DEBUG_MID, retVal);
                return (retVal);
        }



        /**
         *             Return command of GSK8 according to OS
         */
        private String getGSK8cmd() {
        
                String command;
                // windows
                if (Utils.isWindows()) {
                        String gsk8Dir;
                        // If a GSK8_x64 directory exists, the 64-bit executable is used, and
                        // getEnvVariables makes the same choice for lib64.
                        if(new File(itmHome, "GSK8_x64").exists()) {
                                gsk8Dir = itmHome + "/GSK8_x64";
                                command = gsk8Dir + "/bin/gsk8capicmd_64.exe";
                        } else {
                                gsk8Dir = itmHome + "/GSK8";
                                command = gsk8Dir + "/bin/gsk8capicmd.exe";
                        }
                } else {
                        String gsKitRelease = getGSKitArch(itmHome);
                        command = itmHome + "/" + gsKitRelease + "/" + GSKIT_PRODUCT_CODE + "/bin/gsk8capicmd";
                        // 64-bit GSKit; with no architecture found the command does not exist and
                        // the run fails.
                        if (gsKitRelease != null && gsKitRelease.endsWith("6")) {
                                command += "_64";
                        }
                }
                return command;
        }
        
        /**
         *         Returns the collection of environment variables needed
         *             to run the GSK8 command.
         */
        private ArrayList getEnvVariables() {
        
                ArrayList args = new ArrayList();
                String pathVariable;
                String dllPath;

                if (Utils.isWindows()) {
                	String gsk8Dir;
            		    if(new File(itmHome, "GSK8_x64").exists()) {
                                gsk8Dir = itmHome + "/GSK8_x64";
                                dllPath = gsk8Dir + "/lib64";
                        } else {
                                gsk8Dir = itmHome + "/GSK8";
                                dllPath = gsk8Dir + "/lib";
                        }
                        // The GSK8 library directory is put first on PATH, using the Windows ';'
                        // separator.
                        pathVariable = "PATH=" + dllPath + ";" + System.getenv("PATH");
                        args.add(pathVariable);
                } else {
                        String gsKitRelease = getGSKitArch(itmHome);
                        String dllPathRef = "LD_LIBRARY_PATH";
                        // sets keyword definition for correct operating system
                        if (gsKitRelease != null && gsKitRelease.startsWith("aix")) {
                                dllPathRef = "LIBPATH";
                        }
                        dllPath = dllPathRef + "=" + itmHome + "/" + gsKitRelease + "/" + GSKIT_PRODUCT_CODE + "/lib";
                        // 64-bit GSKit
                        if (gsKitRelease != null && gsKitRelease.endsWith("6")) {
                                // Turns "/lib" into "/lib64", e.g.
                                // LD_LIBRARY_PATH=<itmHome>/arch6/gs/lib64.
                                dllPath += "64";
                        }
                        args.add(dllPath);
                }
                return args;
        }
        
        
        /**
         * Returns ITM stash file name
         */
        private String getStashFileName() {
                return getItmKeyDir() + "/" + ITM_STASH_FILE;
        }
        
        /**
         *         Returns EWAS keystore path
         */
        private String getEwasKeydir(String wasHome, String wasProfileName, String wasCellName, String wasNodeName) {
                return wasHome + "/profiles" + "/" + wasProfileName + "/config/cells" + "/" + wasCellName + "/nodes" + "/" + wasNodeName;
        }
        /**
         *         Returns ITM keystore path
         */
        private String getItmKeyDir() {
                return itmHome + "/keyfiles";
        }
      
        /**
        * Return the architecture directory taken from a "gs*ver" file name
        * under the registry directory whose gs/bin directory contains the
        * GSK8 command, or null if none is found
        */
        private String getGSKitArch(String itmHome) {
                String returnval = null;
                RAS.traceText(RASLevel.LOG_INFO, "Determining GSKit architecture");
                File registrydir = new File(itmHome, "registry");
                if (registrydir.exists()) {
                        String[] dirNames = registrydir.list(new FilenameFilter() {
                    public boolean accept(File dir, String name) {
                                        return (name.startsWith(GSKIT_PRODUCT_CODE) && name.endsWith("ver"));
                                }
                        });
                        for (int i = 0; i < dirNames.length; i++) {
                                // Removes the leading "gs" and the last four characters, so
                                // "gsarch6.ver" gives "arch6". Only a four-character suffix such
                                // as ".ver" is removed cleanly.
                                String potential = dirNames[i].substring(2, dirNames[i].length() - 4);
                                File gs8Bin = new File(String.format("%s/%s/%s/bin/",itmHome,potential,GSKIT_PRODUCT_CODE));
                                // Either the 32-bit or the 64-bit executable qualifies. The first
                                // match in list() order wins, and that order is not specified.
                                if (new File(gs8Bin,"gsk8capicmd").exists() || new File(gs8Bin,"gsk8capicmd_64").exists()) {
                                        returnval = potential;
                                        break;
                                }
                        }
                }
                RAS.traceText(RASLevel.LOG_INFO, String.format("GSKit architecture is %s",returnval));
                return returnval;
        }

}
