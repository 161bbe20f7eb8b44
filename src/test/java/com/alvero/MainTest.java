/*
 * Each test runs a main class in a child JVM built from the parent's options and classpath,
 * headless and with DISPLAY removed. It then asserts on the child's combined output and exit code.
 * written makes a small snapshot file with SnapshotWriter for the export and extract tests.
 * BehindTheCheck is a child main that prepares the workspace before calling Main. Runs without a
 * home use the machine's real user home.
 */
package com.alvero;

import com.alvero.calltree.KnownCallTree;
import com.alvero.heap.writer.SnapshotWriter;
import com.alvero.settings.Workspace;
import com.alvero.snapshot.SnapshotHeader;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Runs Main in a child JVM, as bin/profiler.sh does, and checks what it prints and returns.
 */
class MainTest {
  /**
   * The child's exit status plus its stdout and stderr merged, read to the end.
   */
  private static final class Run {
    final int exitCode;
    final String out;

    Run(int exitCode, String out) {
      this.exitCode = exitCode;
      this.out = out;
    }
  }

  /**
   * With java8 true the child starts at stubs.Java8Launcher; otherwise it starts at Main directly.
   * Neither case passes a home.
   */
  private static Run runMain(boolean java8, String... args) throws Exception {
    // as bin/profiler.sh starts it on a runtime that is not Java 8: through the Java 8 runtime
    // stand-in, which then calls Main
    return run(null, java8 ? "stubs.Java8Launcher" : "com.alvero.Main", args);
  }

  /** With a home, the child keeps its settings and snapshots there. */
  private static Run run(File home, String mainClass, String... args) throws Exception {
    List<String> cmd = new ArrayList<>();
    cmd.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
    // the options that bin/profiler.sh passes (opens, the native library)
    cmd.addAll(ManagementFactory.getRuntimeMXBean().getInputArguments());
    if (home != null) {
      cmd.add("-Duser.home=" + home);
      cmd.add("-Dyk.tmp.dir=" + home);
    }
    // Headless mode plus a DISPLAY variable removed from the child's environment make the child
    // act as on a machine without a display, whatever the test machine has.
    cmd.add("-Djava.awt.headless=true");
    cmd.add("-cp");
    cmd.add(System.getProperty("java.class.path"));
    cmd.add(mainClass);
    cmd.addAll(Arrays.asList(args));
    ProcessBuilder pb = new ProcessBuilder(cmd).redirectErrorStream(true);
    pb.environment().remove("DISPLAY");
    Process p = pb.start();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    try (InputStream in = p.getInputStream()) {
      // The output is read to the end before waiting, so a child that writes a lot cannot stall on
      // a full pipe.
      in.transferTo(out);
    }
    // A child still running after sixty seconds fails here. Calling exitValue on a running process
    // would throw instead.
    assertTrue(p.waitFor(60, TimeUnit.SECONDS));
    return new Run(p.exitValue(), out.toString());
  }

  /**
   * The child behind the licence check: the workspace is begun first, then Main runs as the Java 8
   * runtime stand-in starts it.
   */
  public static final class BehindTheCheck {
    public static void main(String[] args) throws Exception {
      // The property is changed before the workspace is created and Main runs, so both see 1.8.0
      // if they read it.
      System.setProperty("java.version", "1.8.0");
      new Workspace(false).initAll();
      Main.main(args);
    }
  }

  /** A snapshot in the program's own format, as its writer writes a captured one. */
  private static File written(File dir, long flags) throws Exception {
    // Only runs if no workspace exists yet in this JVM.
    if (!Workspace.isCreated()) new Workspace(false).initAll();
    File file = new File(dir, "app.snapshot");
    // Writes a fixed call tree with the given flags to app.snapshot. The tests use only the file,
    // not the writer object.
    new SnapshotWriter(KnownCallTree.build(700_000_000L, 300_000_000L, 0), file, "app", null, "1.0", 1000L, 7L, flags);
    return file;
  }

  @Test
  void exportBehindTheCheckWritesTheViews(@TempDir File home) throws Exception {
    File snapshot = written(home, 0x4000L | 8L);
    File out = new File(home, "out");
    out.mkdir();
    // Same home as the snapshot was written into, so the child finds the file and writes its
    // exports under out.
    Run run = run(home, BehindTheCheck.class.getName(), "-export", snapshot.getPath(), out.getPath());
    assertEquals(0, run.exitCode, run.out);
    // Read with the platform charset. The other four exports are only checked to exist, not for
    // content.
    String tree = new String(Files.readAllBytes(new File(out, "Call-tree--all-threads-together.txt").toPath()));
    assertTrue(tree.contains("demo.App.work()"), tree);
    for (String name : List.of("Method-list--CPU.csv", "Class-instance-counts.csv", "Summary.txt", "Table--File.csv")) {
      assertTrue(new File(out, name).isFile(), name);
    }
  }

  @Test
  void extractStartsAsExportDoes(@TempDir File home) throws Exception {
    File snapshot = written(home, 1L | 8L);
    // Through the normal launcher this command is refused with the licence message. Only the
    // output is checked here, not the exit code.
    Run refused = run(home, "stubs.Java8Launcher", "-extract-performance-snapshot", snapshot.getPath());
    assertTrue(refused.out.contains("No valid license key available"), refused.out);

    Run missing = run(home, "stubs.Java8Launcher", "-extract-performance-snapshot", new File(home, "none.snapshot").getPath());
    assertEquals(1, missing.exitCode);
    assertTrue(missing.out.contains("File not found: "), missing.out);

    Run run = run(home, BehindTheCheck.class.getName(), "-extract-performance-snapshot", snapshot.getPath());
    assertEquals(0, run.exitCode, run.out);
    // The extract lands in the home's Snapshots directory, named after the source: app.snapshot
    // becomes app-performance.snapshot.
    SnapshotHeader extracted = SnapshotHeader.open(new File(home, "Snapshots/app-performance.snapshot"));
    assertFalse(extracted.hasFlag1());
    assertTrue(extracted.hasFlag13());
  }

  @Test
  void uiWithoutDisplayPrintsHelpAndExitsWithOne() throws Exception {
    // With no display, the child is expected to print the message and exit with 1.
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
    // Three values follow -attach. The expected status is 244, with the usage text at the very
    // start of the output.
    Run run = runMain(false, "-attach", "1", "opts", "extra");
    assertEquals(244, run.exitCode);
    assertTrue(run.out.startsWith("Invalid command line\nUsage: -attach"), run.out);
  }
}
