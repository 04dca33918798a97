/*
 * Stand-in for the FileHandler class of the outside logging toolkit (not available here).
 * Appends lines to one file; when it opens a file that did not exist it writes a header first.
 */
package com.ibm.log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Date;

public class FileHandler {

  private static final String DEFAULT_NAME = "trace.log";

  private final String workingName;
  private Writer writer;

  /** A default file in the temp folder. */
  public FileHandler() {
    this(System.getProperty("java.io.tmpdir"), DEFAULT_NAME);
  }

  public FileHandler(String fileName) {
    workingName = new File(fileName).getAbsolutePath();
  }

  public FileHandler(String directory, String fileName) {
    this(new File(directory, fileName).getPath());
  }

  public FileHandler(String baseDirectory, String directory, String fileName) {
    this(new File(new File(baseDirectory, directory), fileName).getPath());
  }

  /** @return the path of the file this handler writes */
  public String getWorkingName() {
    return workingName;
  }

  /** Writes the header line; called when a new file has just been opened. */
  protected void writeHeader() throws Exception {
    writer.write("# Trace file " + workingName + " opened " + new Date() + System.getProperty("line.separator"));
    writer.flush();
  }

  /**
   * Writes one line logged at the given level, opening the file first when needed.
   */
  public synchronized void write(Level level, String line) throws IOException {
    if (writer == null) {
      File file = new File(workingName);
      boolean isNew = !file.exists();
      if (file.getParentFile() != null) {
        file.getParentFile().mkdirs();
      }
      writer = new FileWriter(file, true);
      if (isNew) {
        try {
          writeHeader();
        } catch (Exception e) {
          throw new IOException("Cannot write the header of " + workingName, e);
        }
      }
    }
    writer.write(line + System.getProperty("line.separator"));
    writer.flush();
  }

  public synchronized void close() {
    if (writer != null) {
      try {
        writer.close();
      } catch (IOException e) {
        // nothing more to do
      }
      writer = null;
    }
  }
}
