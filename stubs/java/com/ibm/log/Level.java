/*
 * Stand-in for the Level class of the outside logging toolkit (not available here).
 * Holds just the named levels that ras/RASLevel maps to.
 */
package com.ibm.log;

public class Level {

  public static final Level ERROR = new Level("ERROR");
  public static final Level INFO = new Level("INFO");
  public static final Level DEBUG_MIN = new Level("DEBUG_MIN");
  public static final Level DEBUG_MID = new Level("DEBUG_MID");
  public static final Level DEBUG_MAX = new Level("DEBUG_MAX");
  public static final Level ALL = new Level("ALL");

  private final String name;

  protected Level(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public String toString() {
    return name;
  }
}
