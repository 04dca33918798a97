/*
 * Runs Gsk8Cmd against a fresh copy of the installation home fixture for each test. In that
 * fixture, keyfile.kdb is plain text with one key label per line, so tests check imports and
 * deletes by reading it back. The home must be copied before Gsk8Cmd is built with its path.
 */
package com.ibm.tivoli.itm.WASIH855.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ibm.tivoli.itm.WASIH855.TestHome;

import java.io.File;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class Gsk8CmdTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private File home;
  private File kdb;
  private Gsk8Cmd gsk;

  @Before
  public void setUp() throws Exception {
    // A fresh copy per test keeps key database changes from leaking between tests.
    home = TestHome.copy(tmp.getRoot());
    kdb = new File(home, "keyfiles/keyfile.kdb");
    gsk = new Gsk8Cmd(home.getPath());
  }

  private int importKeys(String[] files, String[] aliases) {
    return gsk.importKey(home + "/li6263/iw", "ITMProfile", "ITMCell", "ITMNode", files, aliases);
  }

  @Test
  public void importThenDeleteKeys() throws Exception {
    // Success returns 0, and imported labels follow the existing one in import order.
    assertEquals(0, importKeys(new String[] {"key.p12", "trust.p12"}, new String[] {"nodekey", "nodetrust"}));
    assertEquals("default\nnodekey\nnodetrust\n", TestHome.read(kdb));

    // One absent label makes the call return -1, yet the labels before and after it are still
    // removed.
    assertEquals(-1, gsk.deleteKey("pw", new String[] {"nodekey", "absent", "nodetrust"}));
    assertEquals("default\n", TestHome.read(kdb));
  }

  @Test
  public void importStopsAtFirstMissingKey() throws Exception {
    // A missing first file returns -1, and nothing is imported, not even the existing key.p12.
    assertEquals(-1, importKeys(new String[] {"missing.p12", "key.p12"}, new String[] {"a", "b"}));
    assertEquals("default\n", TestHome.read(kdb));
  }

  @Test
  public void withoutStashNothingRuns() throws Exception {
    // Without the stash file, deleteKey returns -1 and leaves the key database unchanged.
    new File(home, "keyfiles/keyfile.sth").delete();
    assertEquals(-1, gsk.deleteKey("pw", new String[] {"default"}));
    assertEquals("default\n", TestHome.read(kdb));
    // decode returns null for a file that does not exist.
    assertNull(new ItmStashFile().decode(home + "/keyfiles/keyfile.sth"));
    assertEquals("ok", new ItmStashFile().decode(kdb.getPath()));
  }
}
