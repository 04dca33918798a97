package com.ibm.tivoli.itm.WASIH855;

import com.ibm.tivoli.itm.WASIH855.ras.RAS;
import com.ibm.tivoli.itm.WASIH855.ras.RASLevel;

/**
 * This class represents an object which can be deployed and re-deployed
 */
public class DeployableObject {
  // Fields
  private String name;
  /**
   * Four groups follow, one per action: deploy, redeploy, start and restart. Each group has a
   * file, type, parameters and classpath, and every field stays null until its setter runs.
   */
  private String version;
  private String deployFile;
  private String deployType;
  private String deployParameters;
  private String deployClasspath;

  private String redeployFile;
  private String redeployType;
  private String redeployParameters;
  private String redeployClasspath;

  private String startFile;
  private String startType;
  private String startParameters;
  private String startClasspath;

  private String restartFile;
  private String restartType;
  private String restartParameters;
  private String restartClasspath;

  /**
   * Constructor for creating an DeployableObject object
   * @param deployableObjectName The name of the object which will be deployed
   *          and re-deployed
   */
  DeployableObject(String deployableObjectName) {
    RAS.entry(RASLevel.DEBUG_MIN);
    RAS.traceText(RASLevel.DEBUG_MID, "Creating deployable object for ["
        + deployableObjectName + "]");

    // Name has no setter, so it is fixed at construction. The constructor is package-private, so
    // only code in this package creates these objects.
    this.name = deployableObjectName;

    RAS.exit(RASLevel.DEBUG_MIN);
  }

  public String toString() {
    // Unset fields print as "null". The output starts with a newline and puts one field per line.
    StringBuffer sb = new StringBuffer();

    sb.append("\nDeployable Object Name           [" + this.name + "]\n");
    sb.append("Deployable Object Version          [" + this.version + "]\n");

    sb.append("Deployable Object DeployFile       [" + this.deployFile + "]\n");
    sb.append("Deployable Object DeployType       [" + this.deployType + "]\n");
    sb.append("Deployable Object DeployParams     [" + this.deployParameters
        + "]\n");
    sb.append("Deployable Object DeployClasspah   [" + this.deployClasspath
        + "]\n");

    sb.append("Deployable Object ReDeployFile     [" + this.redeployFile
        + "]\n");
    sb.append("Deployable Object ReDeployType     [" + this.redeployType
        + "]\n");
    sb.append("Deployable Object ReDeployParams   [" + this.redeployParameters
        + "]\n");
    sb.append("Deployable Object RedeployClasspah [" + this.redeployClasspath
        + "]\n");

    sb.append("Deployable Object StartFile        [" + this.startFile + "]\n");
    sb.append("Deployable Object StartType        [" + this.startType + "]\n");
    sb.append("Deployable Object StartParams      [" + this.startParameters
        + "]\n");
    sb.append("Deployable Object StartClasspah    [" + this.startClasspath
        + "]\n");

    sb.append("Deployable Object ReStartFile      [" + this.restartFile
        + "]\n");
    sb.append("Deployable Object ReStartType      [" + this.restartType
        + "]\n");
    sb.append("Deployable Object ReStartParams    [" + this.restartParameters
        + "]\n");
    sb.append("Deployable Object ReStartClasspah  [" + this.restartClasspath
        + "]\n");

    return sb.toString();
  }

  /**
   * @return Returns the deployFile.
   */
  public String getDeployFile() {
    // Unlike the classpath getters, the file, type and parameter getters return null when the
    // value was never set.
    return this.deployFile;
  }

  /**
   * @param deployFile The deployFile to set.
   */
  public void setDeployFile(String deployFile) {
    this.deployFile = deployFile;
  }

  /**
   * @return Returns the deployParameters.
   */
  public String getDeployParameters() {
    return this.deployParameters;
  }

  /**
   * @param deployParameters The deployParameters to set.
   */
  public void setDeployParameters(String deployParameters) {
    this.deployParameters = deployParameters;
  }

  public String getDeployType() {
    return this.deployType;
  }

  public void setDeployType(String type) {
    this.deployType = type;
  }

  /**
   * @param classpath The classpath to set
   */
  public void setDeployClasspath(String classpath) {
    this.deployClasspath = classpath;
  }

  /**
   * @return Returns the classpath
   */
  public String getDeployClasspath() {
    // Never returns null: an unset classpath comes back as "", so callers can concatenate it
    // without a null check.
    String retval = "";

    if (this.deployClasspath != null) {
      retval = this.deployClasspath;
    }

    return retval;
  }

  /**
   * @return Returns the redeployFile.
   */
  public String getRedeployFile() {
    return this.redeployFile;
  }

  /**
   * @param redeployFile The redeployFile to set.
   */
  public void setRedeployFile(String redeployFile) {
    this.redeployFile = redeployFile;
  }

  /**
   * @return Returns the redeployParameters.
   */
  public String getRedeployParameters() {
    return this.redeployParameters;
  }

  /**
   * @param redeployParameters The redeployParameters to set.
   */
  public void setRedeployParameters(String redeployParameters) {
    this.redeployParameters = redeployParameters;
  }

  public String getRedeployType() {
    return this.redeployType;
  }

  /**
   * @param classpath The classpath to set
   */
  public void setRedeployClasspath(String classpath) {
    this.redeployClasspath = classpath;
  }

  /**
   * @return Returns the classpath
   */
  public String getRedeployClasspath() {
    // Same rule as the deploy classpath: a null field is returned as "".
    String retval = "";

    if (this.redeployClasspath != null) {
      retval = this.redeployClasspath;
    }

    return retval;
  }

  public void setRedeployType(String type) {
    this.redeployType = type;
  }

  /**
   * @return Returns the restartFile.
   */
  public String getRestartFile() {
    return this.restartFile;
  }

  /**
   * @param restartFile The restartFile to set.
   */
  public void setRestartFile(String restartFile) {
    this.restartFile = restartFile;
  }

  /**
   * @return Returns the restartParameters.
   */
  public String getRestartParameters() {
    return this.restartParameters;
  }

  /**
   * @param restartParameters The restartParameters to set.
   */
  public void setRestartParameters(String restartParameters) {
    this.restartParameters = restartParameters;
  }

  public String getRestartType() {
    return this.restartType;
  }

  /**
   * @param classpath The classpath to set
   */
  public void setRestartClasspath(String classpath) {
    this.restartClasspath = classpath;
  }

  /**
   * @return Returns the classpath
   */
  public String getRestartClasspath() {
    // Same rule as the deploy classpath: a null field is returned as "".
    String retval = "";

    if (this.restartClasspath != null) {
      retval = this.restartClasspath;
    }

    return retval;
  }

  public void setRestartType(String type) {
    this.restartType = type;
  }

  /**
   * @return Returns the startFile.
   */
  public String getStartFile() {
    return this.startFile;
  }

  /**
   * @param startFile The startFile to set.
   */
  public void setStartFile(String startFile) {
    this.startFile = startFile;
  }

  /**
   * @return Returns the startParameters.
   */
  public String getStartParameters() {
    return this.startParameters;
  }

  /**
   * @param startParameters The startParameters to set.
   */
  public void setStartParameters(String startParameters) {
    this.startParameters = startParameters;
  }

  public String getStartType() {
    return this.startType;
  }

  /**
   * @param classpath The classpath to set
   */
  public void setStartClasspath(String classpath) {
    this.startClasspath = classpath;
  }

  /**
   * @return Returns the classpath
   */
  public String getStartClasspath() {
    // Same rule as the deploy classpath: a null field is returned as "".
    String retval = "";

    if (this.startClasspath != null) {
      retval = this.startClasspath;
    }

    return retval;
  }

  public void setStartType(String type) {
    this.startType = type;
  }

  /**
   * @return Returns the version.
   */
  public String getVersion() {
    return this.version;
  }

  /**
   * @param version The version of the deployable object
   */
  public void setVersion(String version) {
    this.version = version;
  }

  /**
   * @return Returns the name.
   */
  public String getName() {
    return this.name;
  }

}
