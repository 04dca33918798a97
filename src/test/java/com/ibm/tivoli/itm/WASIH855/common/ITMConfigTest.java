/*
 * UnixITMConfig reads an ini file whose values may be $KEY$ placeholders and resolves them from an
 * env file. That file has separator-delimited platform, key and value rows, and the given
 * platform's row wins over the default row. WindowsITMConfig edits a flat KEY=value file in place.
 * Each test reads entries, changes them, writes, and then compares the written files and their
 * .bak backups byte for byte. The code "xx" selects config/xx.ini and config/.ConfigData/kxxenv.
 */
package com.ibm.tivoli.itm.WASIH855.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.tivoli.itm.WASIH855.TestHome;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ITMConfigTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void unixConfigResolvesAddsAndWrites() throws Exception {
    File home = tmp.getRoot();
    File ini = TestHome.write(new File(home, "config/xx.ini"), "# comment\nPORT=$PORT$\nNAME=$NAME$\nPLAIN=abc\n");
    // The first line sets the field separator. Each later row is platform|key|value|.
    File env = TestHome.write(new File(home, "config/.ConfigData/kxxenv"),
        "FIELDSEP=|\ndefault|PORT|1000|\nli6263|PORT|2000|\ndefault|NAME|CORP\\itmuser|\nlx8266|NAME|other|\n");

    UnixITMConfig cfg = new UnixITMConfig(home.getPath(), "xx", "li6263");
    // The li6263 row (2000) wins over the default row (1000).
    assertEquals("2000", cfg.getEntry("PORT"));
    // There is no li6263 NAME row, so the default row is used and the lx8266 row is ignored. The
    // backslash is kept literally.
    assertEquals("CORP\\itmuser", cfg.getEntry("NAME"));
    // A value that is not a placeholder comes back as written.
    assertEquals("abc", cfg.getEntry("PLAIN"));

    PrintStream oldOut = System.out;
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    System.setOut(new PrintStream(out, true));
    try {
      // dumpProperties prints both the raw ini value and the resolved value, so both lines are
      // checked.
      cfg.dumpProperties();
    } finally {
      System.setOut(oldOut);
    }
    assertTrue(out.toString(), out.toString().contains("Key:PORT\tValue:$PORT$"));
    assertTrue(out.toString(), out.toString().contains("Key:PORT\tValue:2000"));

    cfg.addEntry("NEWKEY", "val");
    assertEquals("val", cfg.getEntry("NEWKEY"));
    // Restrictive permissions are set before write so the test can show that write keeps them.
    Files.setPosixFilePermissions(env.toPath(), PosixFilePermissions.fromString("rw-------"));
    assertTrue(cfg.write());
    assertEquals("rw-------", PosixFilePermissions.toString(Files.getPosixFilePermissions(env.toPath())));
    // The ini gains a KEY=$KEY$ line. The env file gains a li6263 row for the new key and also one
    // for NAME, which had only a default row.
    assertEquals("# comment\nPORT=$PORT$\nNAME=$NAME$\nPLAIN=abc\nNEWKEY=$NEWKEY$\n", TestHome.read(ini));
    assertEquals("FIELDSEP=|\ndefault|PORT|1000|\nli6263|PORT|2000|\ndefault|NAME|CORP\\itmuser|\nlx8266|NAME|other|\n"
        + "li6263|NAME|CORP\\itmuser|\nli6263|NEWKEY|val|\n", TestHome.read(env));
    // The .bak file holds the ini as it was before this write.
    assertEquals("# comment\nPORT=$PORT$\nNAME=$NAME$\nPLAIN=abc\n", TestHome.read(new File(ini + ".bak")));
    assertTrue(new File(env + ".bak").isFile());

    cfg.addEntry("SECOND", "2");
    assertTrue(cfg.write());
    assertEquals("# comment\nPORT=$PORT$\nNAME=$NAME$\nPLAIN=abc\nNEWKEY=$NEWKEY$\nSECOND=$SECOND$\n", TestHome.read(ini));
    // A second write adds only the new SECOND row and does not repeat the NAME or NEWKEY rows.
    assertTrue(TestHome.read(env), TestHome.read(env).endsWith("li6263|PORT|2000|\ndefault|NAME|CORP\\itmuser|\n"
        + "lx8266|NAME|other|\nli6263|NAME|CORP\\itmuser|\nli6263|NEWKEY|val|\nli6263|SECOND|2|\n"));

    // A code with no env file gets one holding only the separator line.
    new UnixITMConfig(home.getPath(), "yy", "li6263");
    assertEquals("FIELDSEP=|\n", TestHome.read(new File(home, "config/.ConfigData/kyyenv")));
  }

  @Test
  public void windowsConfigMergesRemovesAndWrites() throws Exception {
    File file = TestHome.write(new File(tmp.getRoot(), "kfwenv"), "# header\nPATHS=a;b\nOLD=1\nKEEP=x\n");
    WindowsITMConfig cfg = new WindowsITMConfig(file.getPath(), "xx");
    // mergeEntry appends only the parts not already present: a;b merged with b;c gives a;b;c. A
    // missing key is added with the given value.
    cfg.mergeEntry("PATHS", "b;c", ";");
    cfg.mergeEntry("NEW", "n", ";");
    cfg.removeEntry("OLD");
    assertEquals("a;b;c", cfg.getEntry("PATHS"));
    assertTrue(cfg.write());
    // The comment and the original order are kept, the removed key is gone, and new keys go at the
    // end.
    assertEquals("# header\nPATHS=a;b;c\nKEEP=x\nNEW=n\n", TestHome.read(file));
    assertEquals("# header\nPATHS=a;b\nOLD=1\nKEEP=x\n", TestHome.read(new File(file + ".bak")));

    File other = TestHome.write(new File(tmp.getRoot(), "other"), "O=1\n");
    // After a second instance is built on another file, the first still writes only its own file,
    // and the other file stays unchanged.
    new WindowsITMConfig(other.getPath(), "xx");
    // Merging onto the already merged value gives a;b;c;d.
    cfg.mergeEntry("PATHS", "d", ";");
    assertTrue(cfg.write());
    assertEquals("# header\nPATHS=a;b;c;d\nKEEP=x\nNEW=n\n", TestHome.read(file));
    assertEquals("O=1\n", TestHome.read(other));
  }
}
