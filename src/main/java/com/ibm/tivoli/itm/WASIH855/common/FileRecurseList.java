package com.ibm.tivoli.itm.WASIH855.common;

import com.ibm.tivoli.itm.WASIH855.ras.RAS;
import com.ibm.tivoli.itm.WASIH855.ras.RASLevel;

import java.io.File;
import java.util.Vector;

/**
 * Collects matching file paths in one static Vector shared by every caller and every recursive
 * call. Results from separate scans pile up until clearList or setFileList is called.
 */
public class FileRecurseList
{
	private static Vector	fileList	= new Vector();

	/**
	 * clear the fileList array
	 */
	public static void clearList()
	{
		fileList.clear();
	}

	/**
	 * recursively searches a directory and its subdirectories for files.
	 * 
	 * There is an alternative, non-recursive method:
	 * dir.listFiles(FileFilter) Returns an array of abstract pathnames denoting
	 * the files in this directory that satisfy the specified filter. The
	 * pathnames are converted to strings in the same manner as in the
	 * listFiles() method.
	 * 
	 * @param fileName
	 *            directory to be searched
	 */
	public static void getRecursiveFileList(String fileName)
	{
		getRecursiveFileList(fileName, null, true);
	}

	/**
	 * filters are not recognized.
	 * 
	 * @param fileName
	 *            directory name to be searched
	 * @param recurse
	 *            recurse into subdirectories
	 */
	public static void getRecursiveFileList(String fileName, boolean recurse)
	{
		getRecursiveFileList(fileName, null, recurse);
	}

	/**
	 * recursively traverse through the directory and add files
	 * (not directories) to the fileList vector.
	 * 
	 * Known limitations: Name pipes cannot be scanned for directories and
	 * files, a warning message will be logged when one is found.
	 * 
	 * @param fileName
	 *            directory to be searched
	 * @param filters
	 *            filter to be performed
	 * @param recurse
	 *            recurse directories
	 */
	public static void getRecursiveFileList(String fileName, Vector filters, boolean recurse)
	{
		Object params[] =
		{
				fileName, filters, new Boolean(recurse)
		};
		RAS.entry(RASLevel.DEBUG_MID, params);

		File dirObject = null;
		String dirList[] = null;
		String line = "";
		String mFileName = "";
		String filePath = File.separator;

		// A null name adds nothing. A name that is not a directory also adds nothing, even when it
		// names a plain file.
		if(fileName == null)
		{
			RAS.exit(RASLevel.DEBUG_MID, "Return because fileName==null");
			return;
		}
		try
		{
			dirObject = new File(fileName);
		} catch(NullPointerException e1)
		{
			RAS.exception(e1);
			e1.printStackTrace();
			RAS.exit(RASLevel.DEBUG_MID, "Return after exception");
			return;
		}
		boolean isDirectory;
		try
		{
			isDirectory = dirObject.isDirectory();
		} catch(SecurityException e)
		{
			RAS.exception(e);
			e.printStackTrace();
			RAS.exit(RASLevel.DEBUG_MID, "Return after exception");
			return;
		}
		if(isDirectory)
		{
			try
			{
				dirList = dirObject.list();
			} catch(Exception e)
			{
				RAS.exception(e);
				e.printStackTrace();
				RAS.exit(RASLevel.DEBUG_MID, "Return after exception");
				return;
			}
			// An unreadable directory is treated as empty, so the scan goes on with its siblings
			// instead of stopping.
			if(dirList == null) // directory could not be read
			{
				dirList = new String[0];
			}
			for(int i = 0; i < dirList.length; i++) // loop thru the list
			{
				// The child path joins the name as given, so "/tmp" and "a.log" give "/tmp/a.log".
				// A trailing separator on fileName gives a doubled one.
				mFileName = fileName + filePath + dirList[i];
				File tmpObj;
				try
				{
					tmpObj = new File(mFileName);
				} catch(NullPointerException e2)
				{
					RAS.exception(e2);
					e2.printStackTrace();
					RAS.exit(RASLevel.DEBUG_MID, "Return after exception");
					return;
				}

				if(tmpObj != null)
				{
					if(tmpObj.isDirectory()) // Is item a directory?
					{
						if(recurse)
						{
							// Subdirectories are scanned at the point they are met, so their files
							// appear in the list before the later entries of this directory.
							getRecursiveFileList(mFileName, filters, recurse); // recurse into the directory
						}
					} else
					{ // not a directory, then it should be a file
						if(tmpObj.isFile())
						{
							// A null or empty filter list accepts every file. Otherwise one
							// matching filter is enough, matching ignores case, and a type other
							// than s, c or e never matches.
							if((filters != null) && (filters.size() > 0)) // check the list of filters
							{
								String name = "";
								int count = 0;
								boolean isMatch = false;
								for(count = 0; count < filters.size(); count++)
								{
									// filter format: type character, separator, then the text ("s" starts with, "c" contains, "e" ends with)
									line = (String) filters.elementAt(count);
									// Each filter needs at least two characters. The second
									// character is skipped as the separator, so "e:.log" gives
									// type "e" and text ".log".
									String filterType = line.toLowerCase().substring(0, 1);
									String filterName = line.toLowerCase().substring(2, line.length());
									name = tmpObj.getName().toLowerCase();

									if(filterType.equals("s"))
									{
										if(name.startsWith(filterName))
										{
											isMatch = true;
											break;
										}
									} else if(filterType.equals("c"))
									{
										if(name.indexOf(filterName) != -1)
										{
											isMatch = true;
											break;
										}
									} else if(filterType.equals("e"))
									{
										if(name.endsWith(filterName))
										{
											isMatch = true;
											break;
										}
									}
									isMatch = false;
								}
								if(isMatch)
								{
									fileList.add(mFileName);
								}
							} else
							{
								fileList.add(mFileName);
							}
						} else
						{ // not directory or file
							RAS.traceText(RASLevel.LOG_INFO, "WARNING: The item is not a directory or a file: " + fileName
									+ ", it might be a named pipe.");
						}
					}
				}
			}
		}
		RAS.exit(RASLevel.DEBUG_MID);
	}

	/**
	 * Return list of files
	 */
	public static Vector getFileList()
	{
		// Returns the shared Vector itself, so later scans keep adding to the object the caller
		// holds.
		return fileList;
	}

	/**
	 * @param vector
	 *            new list of files
	 */
	public static void setFileList(Vector vector)
	{
		fileList =	vector;		
	}

}
