package com.ibm.tivoli.itm.WASIH855.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.tivoli.itm.WASIH855.TestHome;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ProcessTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void cliExecutorPassesSpacedArgumentsAndEnvironment() throws Exception {
    File script = TestHome.write(new File(tmp.getRoot(), "my dir/show.sh"),
        "#!/bin/sh\nfor a in \"$@\"; do echo \"[$a]\"; done\necho \"MYVAR=$MYVAR\"\nexit 3\n");
    script.setExecutable(true);
    CLIExecutorUsingFile cli = new CLIExecutorUsingFile(script.getPath(), "MYVAR", "my value");
    cli.addParam("-f", false);
    cli.addParam("a b \"c\"", true);
    cli.addParam("", false);
    cli.addParam("$MYVAR `echo x`", false);
    assertEquals(3, cli.executeCliCmd(cli));
    assertEquals("[-f]\n[a b \"c\"]\n[$MYVAR `echo x`]\nMYVAR=my value\n", cli.getStdOut());

    CLIExecutorUsingFile plain = new CLIExecutorUsingFile(script.getPath());
    plain.addParam("x", false);
    assertEquals(3, plain.runCommand());
    assertEquals("[x]\nMYVAR=\n", plain.getStdOut());

    CLIExecutorUsingFile broken = new CLIExecutorUsingFile(script.getPath());
    broken.addParam("nul\u0000char", false);
    assertEquals(-1, broken.executeCliCmd(broken));

    String os = System.getProperty("os.name");
    System.setProperty("os.name", "Windows 10");
    try {
      CLIExecutorUsingFile win = new CLIExecutorUsingFile("/ewas test/bin/manageprofiles.bat");
      win.addParam("-create -templatePath", false);
      win.addParam("/ewas test/default", true);
      assertEquals("cmd /c \"\"/ewas test/bin/manageprofiles.bat\" -create -templatePath \"/ewas test/default\" \"",
          win.getEntireCommandString());
    } finally {
      System.setProperty("os.name", os);
    }
  }

  @Test
  public void processRunnerModes() throws Exception {
    ProcessExecutionResult r = ProcessRunner.runProcess(new String[] {"sh", "-c", "echo out; echo err >&2; exit 5"});
    assertEquals(5, r.getResult());
    assertEquals("out\n", r.getStdout().toString());
    assertEquals("err\n", r.getStderr().toString());

    r = ProcessRunner.runProcess(new String[] {"/bin/sh", "-c", "echo $A; pwd"}, new String[] {"A=env value"},
        tmp.getRoot());
    assertEquals("env value\n" + tmp.getRoot().getCanonicalPath() + "\n", r.getStdout().toString());

    r = ProcessRunner.runProcess("echo hidden", false, true);
    assertEquals(0, r.getResult());
    assertEquals("", r.getStdout().toString());

    r = ProcessRunner.runProcessInBackground("sleep 1");
    assertEquals(-1, r.getResult());
    assertEquals(0, r.getProcess().waitFor());
  }

  @Test
  public void interactiveRunAndCollectedOutput() throws Exception {
    InputStream oldIn = System.in;
    PrintStream oldOut = System.out;
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    System.setIn(new ByteArrayInputStream("hello\n".getBytes()));
    System.setOut(new PrintStream(out, true));
    int rc;
    try {
      rc = ProcessRunner.runProcessAndIntearctWithUser(new String[] {"sh", "-c", "read x; echo got $x; exit 4"});
    } finally {
      System.setIn(oldIn);
      System.setOut(oldOut);
    }
    assertEquals(4, rc);
    assertEquals("got hello\n", out.toString());

    StringBuffer stdout = new StringBuffer();
    StringBuffer stderr = new StringBuffer();
    Process cat = Runtime.getRuntime().exec(new String[] {"sh", "-c", "cat; echo e >&2"});
    assertEquals(0, ProcessOutputReader.collectOutput(cat, stdout, stderr, "typed text"));
    assertEquals("typed text", stdout.toString());
    assertEquals("e\n", stderr.toString());
  }

  @Test
  public void environmentAsArrayAndProperties() throws Exception {
    assertTrue(Arrays.asList(ProcessUtils.getEnvsAsArray()).contains("PATH=" + System.getenv("PATH")));
    Properties env = ProcessUtils.getEnvsAsProperties();
    assertEquals(System.getenv("HOME"), env.getProperty("HOME"));
  }
}
