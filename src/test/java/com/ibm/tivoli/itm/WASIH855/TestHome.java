package com.ibm.tivoli.itm.WASIH855;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Test helper: a copy of the stand-in installation home (stubs/itmhome) and small file helpers.
 */
public class TestHome {

  /** Copies stubs/itmhome to dir/itmhome, keeping the run bits, and returns the copy. */
  public static File copy(File dir) throws Exception {
    File home = new File(dir, "itmhome");
    Process p = new ProcessBuilder("cp", "-r", new File("stubs/itmhome").getAbsolutePath(), home.getPath())
        .inheritIO().start();
    if (p.waitFor() != 0) {
      throw new IOException("cannot copy the stand-in home");
    }
    return home;
  }

  public static File write(File file, String text) throws IOException {
    file.getParentFile().mkdirs();
    FileOutputStream out = new FileOutputStream(file);
    out.write(text.getBytes("UTF-8"));
    out.close();
    return file;
  }

  public static String read(File file) throws IOException {
    return new String(Files.readAllBytes(file.toPath()), "UTF-8");
  }
}
