package com.ibm.tivoli.itm.WASIH855;

import com.ibm.tivoli.itm.WASIH855.common.Utils;
import com.ibm.tivoli.itm.WASIH855.ras.RAS;
import com.ibm.tivoli.itm.WASIH855.ras.RASLevel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Properties;

/**
 * Provides access to the EWAS Registry file.
 */
public class EwasRegistry {
  
  /**
   * Filename of the EWAS Registry file.
   */
  static final String REGISTRY_FILE  = "itmEwasRegistry.properties";

  // Fields
  private Properties registry = new Properties();
  private File registryFile;

  /**
   * Constructor for creating a EwasRegistry object
   * @param itmHome The directory holding the registry file.
   */
  EwasRegistry(String itmHome) {
    RAS.entry(RASLevel.DEBUG_MIN);

    InputStream fis = null;

    try {
      this.registryFile = new File(itmHome + File.separator + REGISTRY_FILE);

      // If file does not exists, create it
      if (registryFile.isFile() == false) {
        boolean created = registryFile.createNewFile();
        if (created == false) {
          String msg = "Can not create file: "+registryFile.getAbsolutePath();
          throw new IOException(msg);
        }
      }

      // load existing file into memory
      fis = new FileInputStream(registryFile);
      this.registry.load(fis);
      fis.close();

      // Check if there are entries in registry with old values
      migrateToCurrentVersion();
    }
    catch (IOException e) {
      // Log the exception but allow execution to continue
      RAS.traceText(RASLevel.DEBUG_MIN,
                    "Error occured when opening ewas registry", e);
    } finally {
      if (fis != null) {
        try {
          fis.close();
        } catch (IOException e) {
          // already an exception handler
        }
      }
    }

    RAS.exit(RASLevel.DEBUG_MIN);
  }

  /**
   * Connects to the registry to see if a resource exists.
   * @param key The key of the resource.
   * @return true or false if the resource exists or not.
   */
  public boolean entryExists(String key) {
    RAS.entry(RASLevel.DEBUG_MIN);
    RAS.traceText(RASLevel.DEBUG_MIN, "Passed ["+key+"]");

    boolean retval = this.registry.containsKey(key);
    RAS.traceText(RASLevel.DEBUG_MIN, "Exists ["+retval+"]");

    RAS.exit(RASLevel.DEBUG_MIN);
    return retval;
  }

  /**
   * Adds an entry to the registry.
   * @param key The key of the resource.
   * @param version The version of the resource.
   * @return true or false depending on whether the entry was added to the
   *         registry.
   */
  public boolean addEntry(String key, String version) {
    return replaceEntry(key, version);
  }

  /**
   * Replaces an entry in the registry.
   * @param key The key of the resource.
   * @param version The version of the resource.
   * @return true or false depending on whether the entry was replaced in the
   *         registry.
   */
  public boolean replaceEntry(String key, String version) {
    RAS.entry(RASLevel.DEBUG_MIN);
    boolean retval = false;

    try {
      this.registry.put(key, version);
      store();
      retval = true;
    } catch (IOException e) {
      RAS.traceText(RASLevel.DEBUG_MIN, "Failed to update EWAS registry", e);
    }

    RAS.exit(RASLevel.DEBUG_MIN);
    return retval;
  }

  /**
   * Checks if the version passed in is "newer" than the version in the
   * registry for a specific key.
   * @param key The key to a resource.
   * @param version The version of the resource to check.
   * @return true if the resource is not in the registry or it is newer than
   *         the version in the registry for that resource.
   */
  public boolean isNewer(String key, String version) {
    RAS.entry(RASLevel.DEBUG_MIN);
    boolean retval = true;

    String value = this.registry.getProperty(key);
    // Value is null when the key is not in the registry
    if (value != null) {
      // Versions are compared alphabetically
      int result = version.compareTo(value);
      retval = result > 0;
    }
    RAS.traceText(RASLevel.DEBUG_MIN, "Returning ["+retval+"]");
    RAS.exit(RASLevel.DEBUG_MIN);
    return retval;
  }

  /**
   * Checks if the version passed in is equal to the version for a specific key
   * in the registry.
   * @param key The key to a resource.
   * @param version The version of the resource to check.
   * @return true if the version passed in is equal to the version for a
   *         specific key in the registry.
   */
  public boolean alreadyInstalled(String key, String version) {
    RAS.entry(RASLevel.DEBUG_MIN);
    boolean retval = false;

    String value = this.registry.getProperty(key);
    if (value != null && value.equals(version)) {
      retval = true;
    }
    RAS.traceText(RASLevel.DEBUG_MIN, "Already Installed ["+retval+"]");
    RAS.exit(RASLevel.DEBUG_MIN);
    return retval;
  }

  /**
   * This method takes older versions of the registry and regardless of the
   * current version updates it's content to match current requirements.
   * @exception IOException at I/O problems during storing the file to
   *                        filesystem
   */
  private void migrateToCurrentVersion() throws IOException {
    RAS.entry(RASLevel.DEBUG_MAX);
    boolean requiresStore = false;

    // Process all keys in registry
    Enumeration keys = this.registry.propertyNames();
    while(keys.hasMoreElements()) {
      String key = (String)keys.nextElement();
      String value = this.registry.getProperty(key);
      RAS.traceText(RASLevel.DEBUG_MAX,
                    "Processing key=\""+key+"\", value= \"" + value + "\"");
      // Process property that are absolute paths only
      if (new File(key).isAbsolute()) {
        RAS.traceText(RASLevel.DEBUG_MAX,
                      "Found property that is absolute path: \"" + key + "\"");
        // Verify that key contains back slashes in path, if yes replace
        if (key.indexOf('\\') > 0) {
          RAS.traceText(RASLevel.DEBUG_MAX,
                        "Key contains backslashes in path: \"" + key + "\"");
          // If need replace backslashes
          String newKey = key.replace('\\','/');
          RAS.traceText(RASLevel.DEBUG_MAX, "New path: \"" + newKey + "\"");
          RAS.traceText(RASLevel.DEBUG_MAX,
                        "Replacing path: \""+key+"\" to : \""+newKey+"\"");
          this.registry.remove(key);
          this.registry.put(newKey, value);
          requiresStore = true;
        }
      }
    }

    // If migration changed anything store registry to filesystem
    if (requiresStore) {
      RAS.traceText(RASLevel.DEBUG_MAX, "Storing registry to file: "
                    + REGISTRY_FILE);
      store();
    }

    RAS.exit(RASLevel.DEBUG_MAX);
  }

  /**
   * Replaces the architecture within the keys in the registry.
   * @param oldarch Architecture to be replaced
   * @param newarch New architecture to be placed into the key
   * @return 0
   * @exception IOException if the properties cannot be stored
   */
  int updateArchInKeys(String oldarch,String newarch) throws IOException {
    RAS.entry(RASLevel.DEBUG_MIN);
    int retval = 0;
    boolean requiresStore = false;

    // Process all keys in registry
    Enumeration keys = this.registry.propertyNames();
    while(keys.hasMoreElements()) {
      String key = (String)keys.nextElement();
      String value = this.registry.getProperty(key);
      RAS.traceText(RASLevel.DEBUG_MIN,"Processing pair key: "+key+", value: "+
                    value);

      String newKey = Utils.replaceArchInPath(key,oldarch,newarch);
      if (!key.equals(newKey)) {
        this.registry.remove(key);
        this.registry.put(newKey,value);
        requiresStore = true;
        RAS.traceText(RASLevel.DEBUG_MIN,"Key replaced from: "+key+", to: "+
                      newKey);
      }
    }

    // If migration changed anything store registry to filesystem
    if (requiresStore) {
      RAS.traceText(RASLevel.DEBUG_MIN, "Storing registry to file: "
                    + REGISTRY_FILE);
      store();
    }

    RAS.exit(RASLevel.DEBUG_MIN);
    return retval;
  }

  /**
   * Store the registry file to a physical location.
   * 
   * @exception IOException
   *              at I/O problems during storing the file to filesystem
   */
  private void store() throws IOException {
    // store registry to file
    OutputStream fos = new FileOutputStream(registryFile);
    try {
      registry.store(fos, "Do not edit this file");
    } finally {
      fos.close();
    }
  }

  /**
   * This method returns the EWAS registry file absolute path
   */
  public String getRegistryFile(){
    return this.registryFile.getAbsolutePath();
  }

  /**
   * @param args The command line arguments (not used)
   */
  public static void main(String[] args) {
    EwasRegistry cfg = new EwasRegistry("c:/temp");
    // Test add
    cfg.addEntry("kd4ewas.properties", "06100000");
    // test compare newer and older
    System.out.println("Newer - should be true  ? 06200000 is " +
                       cfg.isNewer("kd4ewas.properties", "06200000"));
    System.out.println("Newer - should be false ? 06100000 is " +
                       cfg.isNewer("kd4ewas.properties", "06100000"));
    System.out.println("Newer - should be false ? 06000000 is " +
                       cfg.isNewer("kd4ewas.properties", "06000000"));
  }

}
