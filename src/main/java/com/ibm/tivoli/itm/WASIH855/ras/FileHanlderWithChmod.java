package com.ibm.tivoli.itm.WASIH855.ras;

import com.ibm.log.FileHandler;

import java.security.AccessControlException;

/**
 * File handler that changes the permission of the log file
 */
public class FileHanlderWithChmod extends FileHandler{

  public boolean newFileWasOpened = false;
  /**
   * The mode change is off by default; writeHeader runs chmod only after setExecuteChmod(true).
   */
  private boolean executeChmod = false;
  /**
   * Passed unchanged as the mode argument of chmod; setChmod accepts any string without checking
   * it.
   */
  private String chmod = "666";
  
  
  public FileHanlderWithChmod() {
    super();
  }


  /**
   * @throws java.security.AccessControlException
   */
  public FileHanlderWithChmod(String baseDirectory, String directory, String fileName) throws java.security.AccessControlException {
    super (baseDirectory, directory, fileName);
  }
  
  
  /**
   * @throws java.security.AccessControlException
   */
  public FileHanlderWithChmod(String directory, String fileName) throws java.security.AccessControlException {
    super (directory, fileName);
  }
  
  
  public FileHanlderWithChmod(String fileName) {
    super (fileName);
  }
  
  
   /* (non-Javadoc)
   * @see com.ibm.log.FileHandler#writeHeader()
   */
  @Override
  protected void writeHeader() throws java.lang.Exception {
    // The header is written first, and the mode change is then applied to the working file name.
    super.writeHeader();
    // change rights only for non Windows
    if (!System.getProperty("os.name").toLowerCase().startsWith("win")) {
      if (executeChmod)
        setFileChMode(getWorkingName());
    }
  }
  
  
  /**
   * Change rights for the log file (only for non windows platform where exection of shell command is supported)
   * @param fileName name of the file 
   */
  private void setFileChMode(String fileName){
    try {
      // The array form runs chmod without a shell, so a file name with spaces stays one argument.
      // waitFor blocks until chmod ends; its exit code is not read, so only exceptions from exec
      // or waitFor are reported. The pipes to chmod are then closed.
      Process p = Runtime.getRuntime().exec(new String[] {"chmod", chmod, fileName});
      p.waitFor();
      p.getOutputStream().close();
      p.getInputStream().close();
      p.getErrorStream().close();
    } catch (Exception e) {
      RAS.exception(e);
      RAS.traceText(RASLevel.LOG_ERR, "Problem with changing permission ("+chmod+") for log file " + fileName);
    }
  }


  /**
   * @return the executeChmod
   */
  public boolean isExecuteChmod() {
    return executeChmod;
  }


  /**
   * @param executeChmod the executeChmod to set
   */
  public void setExecuteChmod(boolean executeChmod) {
    this.executeChmod = executeChmod;
  }


  /**
   * @return the chmod
   */
  public String getChmod() {
    return chmod;
  }


  /**
   * @param chmod the chmod to set
   */
  public void setChmod(String chmod) {
    this.chmod = chmod;
  }
}
