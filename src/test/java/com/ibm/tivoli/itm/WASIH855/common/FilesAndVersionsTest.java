/*
 * Exercises the file helpers, the properties helpers, dotted-version comparison and sectioned
 * ver-file parsing against real files in a JUnit temporary folder. Each test builds its own input
 * files, calls the code under test, and checks exact results. The assertions pin down the filter
 * prefixes, path formats, return codes on failure, and how missing or malformed input is reported.
 * The per-test temporary folder is the only state the tests share.
 */
package com.ibm.tivoli.itm.WASIH855.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.tivoli.itm.WASIH855.TestHome;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FilesAndVersionsTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Sorts the full path strings so that assertions do not depend on the file system's listing
   * order. For example, d/a.log sorts before d/sub/c.LOG.
   */
  private List find(String dir, boolean recurse, String... filters) {
    List found = new Vector(FileOperations.getRecurseiveFileList(dir, new Vector(Arrays.asList(filters)), recurse));
    Collections.sort(found);
    return found;
  }

  @Test
  public void fileListsFiltersAndFileHelpers() throws Exception {
    String d = tmp.newFolder("d").getPath();
    // Mixed case in names and extensions, plus a subfolder, lets the assertions below show case
    // handling and recursion.
    String[] names = {"a.log", "B.txt", "sub/c.LOG", "sub/xlogy.dat"};
    for (int i = 0; i < names.length; i++) {
      TestHome.write(new File(d, names[i]), "x");
    }
    // "e:" matches name endings regardless of case, so c.LOG matches ".log". "s:" matches starts,
    // so B.txt matches "b". "c:" matches anywhere in the name, so xlogy.dat matches "log".
    assertEquals(Arrays.asList(d + "/a.log", d + "/sub/c.LOG"), find(d, true, "e:.log"));
    assertEquals(Arrays.asList(d + "/B.txt"), find(d, true, "s:b"));
    assertEquals(Arrays.asList(d + "/a.log", d + "/sub/c.LOG", d + "/sub/xlogy.dat"), find(d, true, "c:log"));
    // With recurse false, files under sub are not searched.
    assertEquals(Arrays.asList(d + "/a.log"), find(d, false, "e:.log"));
    // With no filters, all four files come back and the folder sub itself is not listed.
    assertEquals(4, find(d, true).size());
    assertEquals(Arrays.asList("B.txt"), Arrays.asList(new File(d).list(new EndsWithFilter(".txt"))));

    // getTempDir joins java.io.tmpdir with the given name and creates the folder. It lies outside
    // the JUnit folder, so it is deleted by hand at the end.
    String tempDir = FileOperations.getTempDir("fo-test");
    assertEquals(new File(System.getProperty("java.io.tmpdir"), "fo-test").getPath(), tempDir);
    assertTrue(new File(tempDir).isDirectory());
    // Missing parent folders are created too.
    FileOperations.mkDir(d + "/new/deep");
    assertTrue(new File(d, "new/deep").isDirectory());

    String link = d + "/link.log";
    // Success returns 0. A missing target returns -1, as checked below.
    assertEquals(0, FileOperations.mkSymbolicLink(d + "/a.log", link));
    assertTrue(FileOperations.isSymbolicLink(new File(link)));
    assertFalse(FileOperations.isSymbolicLink(new File(d, "a.log")));
    assertEquals(-1, FileOperations.mkSymbolicLink(d + "/none", d + "/l2"));

    // false starts the file afresh and true appends. Each call ends its line with a newline.
    FileOperations.writeLineToFile("one", d + "/w.txt", false);
    FileOperations.writeLineToFile("two", d + "/w.txt", true);
    assertEquals("one\ntwo\n", FileOperations.readFileToString(d + "/w.txt"));
    // A missing file reads as an empty string rather than throwing.
    assertEquals("", FileOperations.readFileToString(d + "/none"));
    File kept = TestHome.write(new File(tmp.getRoot(), "other/kept.txt"), "x");
    // A link to a folder outside d shows that recursive delete removes the link without following
    // it, so kept.txt survives.
    assertEquals(0, FileOperations.mkSymbolicLink(kept.getParent(), d + "/dirlink"));
    assertTrue(FileOperations.deleteFileRecursively(new File(d)));
    assertFalse(new File(d).exists());
    assertTrue(kept.isFile());
    FileOperations.deleteFileRecursively(new File(tempDir));
  }

  @Test
  public void propertiesRoundTripAndSplit() throws Exception {
    Properties p = new Properties();
    p.setProperty("k", "v=1");
    String file = new File(tmp.getRoot(), "p.properties").getPath();
    GeneralUtil.saveProperties(file, p);
    // A value containing '=' survives the save and load round trip.
    assertEquals(p, GeneralUtil.readProperties(file));
    // A missing file gives null.
    assertNull(GeneralUtil.readProperties(file + ".missing"));
    // Empty fields are kept, including a trailing one. Empty input yields a single empty field.
    assertEquals(Arrays.asList("a", "", "b", ""), GeneralUtil.splitVector(',', "a,,b,"));
    assertEquals(Arrays.asList(""), GeneralUtil.splitVector(',', ""));
  }

  @Test
  public void dotVersionsCompareByParts() {
    // Numeric parts compare as numbers, so 10 is after 9, unlike a plain string comparison.
    assertEquals(1, new DotVersion("1.10").compareTo(new DotVersion("1.9")));
    assertEquals(-1, new DotVersion("1.9").compareTo(new DotVersion("1.10")));
    // Surrounding spaces are trimmed and a missing trailing part counts as 0, so 1.2 equals 1.2.0.
    assertEquals(0, new DotVersion(" 1.2 ").compareTo(new DotVersion("1.2.0")));
    assertEquals(1, new DotVersion("1.b").compareTo(new DotVersion("1.A")));
    // An extra non-numeric part makes the version greater than the same version without it.
    assertEquals(1, new DotVersion("1.0.beta").compareTo(new DotVersion("1.0")));
    // Digits are grouped by the given width from the left. Leading zeros are kept, and a short
    // last group stays short: 12345 becomes 12.34.5.
    assertEquals("08.05.12", DotVersion.fromPlainString("080512", 2).getVersion());
    assertEquals("12.34.5", DotVersion.fromPlainString("12345", 2).getVersion());
  }

  @Test
  public void verFileSectionsAndSyntaxError() throws Exception {
    // '#' marks comments, and keys before the first section belong to section "". Spaces around
    // '=' are trimmed, and an empty value reads as "".
    File ver = TestHome.write(new File(tmp.getRoot(), "x.ver"),
        "# comment\ntop = 1\n[Product]\nname = ITM\nempty=\n[Other]\nk=v\n");
    ITMVerFileParser parser = new ITMVerFileParser(ver, "#");
    assertEquals("1", parser.getProperty("", "top"));
    assertEquals("ITM", parser.getProperty("Product", "name"));
    assertEquals("", parser.getProperty("Product", "empty"));
    assertEquals("v", parser.getProperty("Other", "k"));
    assertNull(parser.getProperty("Missing", "k"));

    File bad = TestHome.write(new File(tmp.getRoot(), "bad.ver"), "[A]\na=1\n[B]\nb=2\nnot a property\n");
    parser = new ITMVerFileParser(bad, "#");
    assertEquals("1", parser.getProperty("A", "a"));
    // A line without '=' ends parsing. Sections finished before it are kept, but the section
    // holding the bad line is lost, even b=2, which came before it.
    assertNull(parser.getProperty("B", "b"));
  }
}
