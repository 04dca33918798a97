package com.ibm.tivoli.itm.WASIH855.common;

import com.ibm.tivoli.itm.WASIH855.ras.RAS;
import com.ibm.tivoli.itm.WASIH855.ras.RASLevel;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.util.Locale;
import java.util.Vector;

/**
 * <p>
 * Helper methods for File operations.
 * </p>
 *
 */
public class FileOperations {

	private static final String LINK_CMD = "ln";


    /**
     * Searches subdirectories by default.
     */
    public static Vector getRecurseiveFileList (String pathToSearch, Vector filenamePatterns) {
        return getRecurseiveFileList(pathToSearch, filenamePatterns, true);
    }
	
	public static Vector getRecurseiveFileList (String pathToSearch, Vector filenamePatterns, boolean searchSubDirs) {
		RAS.entry(RASLevel.DEBUG_MAX);
		// The list is cleared before the search. The result is then read back from FileRecurseList
		// rather than returned by the search call.
		FileRecurseList.clearList();
		Vector fileList = null;

        FileRecurseList.getRecursiveFileList(pathToSearch, filenamePatterns, searchSubDirs);
	    fileList = FileRecurseList.getFileList();

	    RAS.exit(RASLevel.DEBUG_MAX);
	    return fileList;
	}



	public static String getTempDir(){
		return getTempDir(null);
	}



	/**
	 * The trailing separator is removed, so "/tmp/" with subFolder "x" gives "/tmp/x". That folder
	 * and its parents are created, and a failure to create them is not reported. A null or empty
	 * subFolder returns the base directory.
	 */
	public static String getTempDir(String subFolder){
		RAS.entry(RASLevel.DEBUG_MAX, subFolder);
		// returns the default (OS dependent) temporary directory
		// this directory is searched as default for temporar files created with
		// File.createTempFile();
		String tmpDir = System.getProperty("java.io.tmpdir");
		RAS.traceText(RASLevel.DEBUG_MAX, "java.io.tmpdir = " + tmpDir);
		if (tmpDir.endsWith(File.separator)) {
			tmpDir = tmpDir.substring(0,(tmpDir.length() - 1));
		}
		if(subFolder != null){
			if(subFolder.length() > 0){
				tmpDir = tmpDir + File.separator + subFolder;
				File f = new File(tmpDir);
				f.mkdirs();
			}
		}
		RAS.exit(RASLevel.DEBUG_MAX, tmpDir);
		return tmpDir;
	}



	/**
	 * Creates any missing parents. The outcome is not reported.
	 */
	public static void mkDir(String dirName) {
		(new File(dirName)).mkdirs();
	}


	
	/**
	 * Creates a symbolic link using the UNIX command "ln -sf". Returns 0 upon success.
	 * @param source_in the existing file the link points to
	 * @param target_in the link to create
	 * @return the result of the link command, -1 if it was not run or failed to start
	 */
	public static int mkSymbolicLink(String source_in, String target_in) {
		// Throws UnsupportedOperationException on Windows. Returns -1 without running anything
		// when the source does not exist or the process fails to start. The -f option replaces an
		// existing target.
		RAS.entry(RASLevel.DEBUG_MID, new Object[] { source_in, target_in });
		int rc = -1;

		if (System.getProperty("os.name").toLowerCase(Locale.ENGLISH).startsWith("win")) {
			throw new UnsupportedOperationException();
		} else {
			if(new File(source_in).exists()) {
				StringBuilder lnCmd = new StringBuilder(100);
				lnCmd.append(FileOperations.LINK_CMD).
					append(" -sf ").append(source_in).append(" ").append(target_in);

				String cmdStr = lnCmd.toString();
				RAS.traceText(RASLevel.DEBUG_MAX, "Link command: " + cmdStr);

				try {
					rc = ProcessRunner.runProcess(cmdStr).getResult();
				} catch (Exception e) {
					RAS.exception(e);
				}
			}
		}
		RAS.exit(RASLevel.DEBUG_MID, new Integer(rc));
		return rc;
	}


	
	/**
	 * Test if file is a symbolic link. Tests the canonical path of the file, resolved within the
	 * canonical parent directory, against its absolute path. If they are different, we may be
	 * dealing with a symlink.
	 * 
	 * Remark: If an other link points to a symbolic link, this file test will return true, even,
	 * when the file itself is not a link.
	 * 
	 * @param file
	 * @return true, if it is likely, that this is a link, false, when the file is not a link.
	 */
	public static boolean isSymbolicLink(File file) throws IOException {
	    // Throws on null and on Windows. Only the last path element is tested, because the parent
	    // is made canonical first.
	    RAS.entry(RASLevel.DEBUG_MID, file);
	    if (file == null) {
	        throw new NullPointerException("File must not be null");
	    }

	    boolean result;
	    if (System.getProperty("os.name").toLowerCase(Locale.ENGLISH).startsWith("win")) {
	        throw new UnsupportedOperationException();
	    } else {
	        File canFile;
	        // A file without a parent, such as a bare relative name, is used as given.
	        if (file.getParent() == null) {
	            canFile = file;
	        } else {
	            File canDir = file.getParentFile().getCanonicalFile();
	            canFile = new File(canDir, file.getName());
	        }
	        // Compare using the newly created File rather than the one passed in.
	        result = !canFile.getCanonicalFile().equals(canFile.getAbsoluteFile());
	    }
	    RAS.exit(RASLevel.DEBUG_MID, result);
	    return result;
	}




	/**
	 * When append is false the file is truncated first. Errors are logged, not thrown.
	 */
	public static void writeLineToFile(String line, String fileName, boolean append) {
		Object arguments[] = { line, fileName, new Boolean(append) };
		RAS.entry(RASLevel.DEBUG_MAX, arguments);
		PrintWriter pw = null;
		try {
			pw = new PrintWriter(new FileOutputStream(fileName,append), true);
			pw.println(line);
			pw.flush();
			pw.close();
		} catch (Exception e) {
			RAS.exception(e);
			RAS.traceText(RASLevel.DEBUG_MID, "Could not write line to file: " + fileName);
		}
		RAS.exit(RASLevel.DEBUG_MAX);
	}


	/**
	 * Decodes with the platform default charset. Returns an empty string when the file cannot be
	 * read.
	 */
	public static String readFileToString(String filePath){
	    RAS.entry(RASLevel.DEBUG_MAX, filePath);
		String result = "";
		File f = new File(filePath);

		try {
            FileInputStream fis = new FileInputStream(f);
            BufferedInputStream bis = new BufferedInputStream(fis);

            // Allocate array of the size reported by available() and read it in one call.
            // Note, however, that available() may not report the full file size,
            // which could result in incomplete reads of data.
            byte[] fileBuffer = new byte[bis.available()];
            bis.read(fileBuffer);

            result = new String(fileBuffer);
            fis.close(); fis = null;
        } catch (Exception ex) {
            RAS.exception(ex);
        }
        RAS.exit(RASLevel.DEBUG_MAX, result);
        return result;
	}


	/**
	 * Delete file recursively.
	 *
	 * @param file
	 * @return true if successful.
	 */
	public static boolean deleteFileRecursively(File file) {

	    RAS.entry(RASLevel.DEBUG_MAX, file);


	    // A link to a directory is deleted as a link; the directory it points to is not entered.
	    if (file.isDirectory() && !Files.isSymbolicLink(file.toPath())) {

	        File[] children = file.listFiles();
	        // listFiles returns null when the directory cannot be listed.
	        if (children != null) {
				for (int i=0; i<children.length; i++) {
				    deleteFileRecursively(children[i]);
				}
	        }
		}

	    boolean result = file.delete();

	    RAS.exit(RASLevel.DEBUG_MAX, result);

	    return result;
	}

}
