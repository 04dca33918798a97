/*
 * Points the static RAS trace API at a temporary home, calls each kind of trace method, and reads
 * back logs/TRACE_FILE_NAME. Each line checked is a level name, then the caller as class.method,
 * then a tag such as ENTRY, EXCEPTION or EXIT with its text. The tests also check how RASLevel
 * maps names and ids, and how the Messages bundles report text or missing keys. The home set by
 * setCandleHome is static state, so it must be set before tracing.
 */
package com.ibm.tivoli.itm.WASIH855.ras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.log.Level;
import com.ibm.tivoli.itm.WASIH855.Messages;
import com.ibm.tivoli.itm.WASIH855.TestHome;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RASTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void traceFileUnderCandleHomeHoldsEachKindOfLine() throws Exception {
    File home = tmp.newFolder("home");
    RAS.setCandleHome(home.getPath());
    RAS.entry(RASLevel.DEBUG_MIN, new String[] {"a1", "a2"});
    RAS.traceText(RASLevel.DEBUG_MID, "some text");
    RAS.traceText(RASLevel.LOG_INFO, "Cls", "meth", "named text");
    RAS.exception(new IllegalStateException("boom"), "while testing");
    RAS.logText("KCIRAS0001");
    RAS.exit(RASLevel.DEBUG_MAX, 7, "done");

    File trace = new File(home, "logs/" + RAS.TRACE_FILE_NAME);
    String text = TestHome.read(trace);
    // The caller is taken from the calling method, so the expected name is built from this test's
    // class and method.
    String me = getClass().getName() + ".traceFileUnderCandleHomeHoldsEachKindOfLine";
    // Entry arguments are written as a bracketed, comma-separated list.
    assertTrue(text, text.contains("DEBUG_MIN " + me + " ENTRY [a1, a2]"));
    assertTrue(text, text.contains("DEBUG_MID " + me + " some text"));
    // The four-argument traceText uses the given class and method names instead of the caller.
    assertTrue(text, text.contains("LOG_INFO Cls.meth named text"));
    // An exception is logged at LOG_ERR, followed by its toString and stack lines starting with a
    // tab and "at".
    assertTrue(text, text.contains("LOG_ERR " + me + " EXCEPTION while testing"));
    assertTrue(text, text.contains("java.lang.IllegalStateException: boom"));
    assertTrue(text, text.contains("\tat " + me.substring(0, me.lastIndexOf('.'))));
    // logText looks up the message key and logs its text at LOG_INFO.
    assertTrue(text, text.contains("LOG_INFO " + me + " " + Messages.getString("KCIRAS0001")));
    assertTrue(text, text.contains("DEBUG_MAX " + me + " EXIT 7 done"));
    // The trace file ends up readable and writable by everyone.
    assertEquals("rw-rw-rw-", PosixFilePermissions.toString(Files.getPosixFilePermissions(trace.toPath())));
  }

  @Test
  public void levelsLookUpByNameAndId() {
    assertEquals("DEBUG_MID", RASLevel.getNameForID(new Integer(4)));
    assertEquals("ALL", RASLevel.getNameForID(new Integer(9)));
    assertEquals(new Integer(1), RASLevel.getIDForName("LOG_ERR"));
    // Name lookup is case-sensitive, and an unknown name gives 0 rather than null.
    assertEquals(new Integer(0), RASLevel.getIDForName("log_err"));
    assertEquals("LOG_INFO", new RASLevel("LOG_INFO").getName());
    assertEquals(Level.DEBUG_MAX, RASLevel.DEBUG_MAX.getOriginalRASLevel());
    // An unknown name maps to Level.ALL.
    assertEquals(Level.ALL, new RASLevel("nope").getOriginalRASLevel());
  }

  @Test
  public void messageBundlesGiveTextOrMarkedKey() {
    assertTrue(Messages.getString("KCIRAS0001").startsWith("KCIRAS0001"));
    // A key with no text comes back wrapped in '!'.
    assertEquals("!NOPE!", Messages.getString("NOPE"));
    // setBundleName returns true once a bundle loads and false for an unknown one. After the
    // switch, the nls.in Messages gives the same text as the top-level Messages.
    assertTrue(com.ibm.tivoli.itm.WASIH855.ras.nls.in.Messages.setBundleName(
        new String[] {"com.ibm.tivoli.itm.ewas.messages"}));
    assertEquals(Messages.getString("KCIRAS0001"),
        com.ibm.tivoli.itm.WASIH855.ras.nls.in.Messages.getString("KCIRAS0001"));
    assertEquals("!x!", com.ibm.tivoli.itm.WASIH855.ras.nls.in.Messages.getEnglishString("x"));
    assertTrue(!com.ibm.tivoli.itm.WASIH855.ras.nls.in.Messages.setBundleName(new String[] {"no.such.bundle"}));
  }
}
