package com.alvero;

import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Runs Main in a child JVM, as bin/profiler.sh does, and checks what it prints and returns.
 */
class MainTest {
  private static final class Run {
    final int exitCode;
    final String out;

    Run(int exitCode, String out) {
      this.exitCode = exitCode;
      this.out = out;
    }
  }

  private static Run runMain(boolean java8, String... args) throws Exception {
    List<String> cmd = new ArrayList<>();
    cmd.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
    cmd.add("-Djava.awt.headless=true");
    cmd.add("-cp");
    cmd.add(System.getProperty("java.class.path"));
    // as bin/profiler.sh starts it on a runtime that is not Java 8: through the Java 8 runtime
    // stand-in, which then calls Main
    cmd.add(java8 ? "stubs.Java8Launcher" : "com.alvero.Main");
    cmd.addAll(Arrays.asList(args));
    ProcessBuilder pb = new ProcessBuilder(cmd).redirectErrorStream(true);
    pb.environment().remove("DISPLAY");
    Process p = pb.start();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    try (InputStream in = p.getInputStream()) {
      in.transferTo(out);
    }
    assertTrue(p.waitFor(60, TimeUnit.SECONDS));
    return new Run(p.exitValue(), out.toString());
  }

  @Test
  void uiWithoutDisplayPrintsHelpAndExitsWithOne() throws Exception {
    Run run = runMain(true);
    assertEquals(1, run.exitCode);
    assertTrue(run.out.contains("display is not available on this machine"), run.out);
  }

  @Test
  void uiOnAnotherJavaThanEightNamesTheStartupScript() throws Exception {
    Run run = runMain(false);
    assertEquals(1, run.exitCode);
    assertTrue(run.out.contains("it requires Java 8"), run.out);
    assertTrue(run.out.contains("profiler.sh"), run.out);
  }

  @Test
  void attachWithTooManyArgumentsPrintsUsage() throws Exception {
    Run run = runMain(false, "-attach", "1", "opts", "extra");
    assertEquals(244, run.exitCode);
    assertTrue(run.out.startsWith("Invalid command line\nUsage: -attach"), run.out);
  }
}
