/*
 * Runs the sample programs' main methods with System.out captured. For the interactive sample,
 * System.in is replaced by scripted console input. The tests then check the printed text and the
 * trace file under the temporary home. setUp points tracing at the JUnit folder and redirects
 * output, and tearDown restores both streams.
 */
package com.ibm.tivoli.itm.WASIH855.ras.samples;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.tivoli.itm.WASIH855.TestHome;
import com.ibm.tivoli.itm.WASIH855.ras.RAS;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SamplesTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * The original streams are captured when the test instance is created, before setUp replaces
   * them, so tearDown can restore them.
   */
  private final InputStream oldIn = System.in;
  private final PrintStream oldOut = System.out;
  private final ByteArrayOutputStream out = new ByteArrayOutputStream();

  /** Hands out one line per read, as a console does. */
  static class ConsoleInput extends InputStream {
    private final byte[] data;
    private int pos;

    ConsoleInput(String text) {
      data = text.getBytes();
    }

    public int read() {
      return pos < data.length ? data[pos++] : -1;
    }

    /**
     * Each call stops after a newline, so a reader that fills a buffer gets only the current line
     * and later answers stay unread.
     */
    public int read(byte[] b, int off, int len) {
      // End of input is reported as -1, following the InputStream contract.
      if (pos >= data.length) {
        return -1;
      }
      int n = 0;
      while (n < len && pos < data.length) {
        b[off + n++] = data[pos++];
        if (b[off + n - 1] == '\n') {
          break;
        }
      }
      return n;
    }
  }

  @Before
  public void setUp() {
    // Points the trace file at the JUnit folder so each test reads its own file.
    RAS.setCandleHome(tmp.getRoot().getPath());
    System.setOut(new PrintStream(out, true));
  }

  @After
  public void tearDown() {
    System.setIn(oldIn);
    System.setOut(oldOut);
  }

  @Test
  public void basicSampleTracesItsSteps() throws Exception {
    BasicSample.main(new String[0]);
    assertEquals("Inside Basic Sample\nInside Basic Sample 2\n", out.toString());
    String trace = TestHome.read(new File(tmp.getRoot(), "logs/" + RAS.TRACE_FILE_NAME));
    assertTrue(trace, trace.contains("BasicSample.problem ENTRY"));
    assertTrue(trace, trace.contains("java.io.IOException: Just for example..."));
    assertTrue(trace, trace.contains("BasicSample2.main KCIRAS0001I "));
    // BasicSample2's EXIT line comes before BasicSample's, so BasicSample2.main finishes before
    // BasicSample.main does.
    assertTrue(trace, trace.indexOf("BasicSample2.main EXIT") < trace.indexOf("BasicSample.main EXIT"));
  }

  @Test
  public void fullErrorHandlingOptionOneAsksAgainThenGivesUp() {
    // The script chooses option 1, enters the invalid "abc", then answers n, so the sample gives
    // up.
    System.setIn(new ConsoleInput("1\nabc\nn\n"));
    FullErrorHandling.main(new String[0]);
    String text = out.toString();
    assertTrue(text, text.contains("Invalid number. Try again ? (y/n)"));
    assertTrue(text, text.endsWith("You failed to enter a valid number.\n"));

    out.reset();
    // Output is cleared, then the script enters the invalid "x", answers y to try again, and
    // enters 42.
    System.setIn(new ConsoleInput("1\nx\ny\n42\n"));
    FullErrorHandling.main(new String[0]);
    assertTrue(out.toString(), out.toString().endsWith("You have entered: 42\nEventually you entered a valid number...\n"));
  }
}
