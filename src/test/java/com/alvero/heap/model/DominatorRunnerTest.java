/*
 * Writes a small reference graph in the native input layout and runs the dominator computation on
 * it. The immediate dominators it writes back are compared with IDOM. computeDominatorsExternal is
 * called directly for the in-process run and for a missing input. The child-JVM run launches java
 * with the same class path, the agent path property and the -dc arguments. Both runs share
 * writeInput and readOutput, so they agree on native byte order and on the int count that leads
 * the output.
 */
package com.alvero.heap.model;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The dominator computation behind retained sizes, run the two ways DominatorRunner starts it: in
 * this process (Natives.dc) and in a child JVM through "Main -dc IN OUT ALGORITHM".
 */
class DominatorRunnerTest {
  /**
   * Object 1 and 6 are GC roots; 1 references 2 and 3, which both reference 4; 4 and 6 reference
   * 5; 7 references 1 but nothing reaches 7.
   */
  private static final int[] ROOTS = {1, 6};
  /**
   * Index 0 is empty because object ids start at 1; writeInput skips it.
   */
  private static final int[][] REFS = {{}, {2, 3}, {4}, {4}, {5}, {}, {5}, {1}};
  /**
   * The immediate dominator of each object; 0 for roots, for 5 (reached from two roots) and for
   * the unreachable 7.
   */
  private static final int[] IDOM = {0, 0, 1, 1, 1, 0, 0, 0};

  @TempDir
  Path dir;

  /**
   * The native stand-in library as bin/profiler.sh names it.
   */
  @BeforeAll
  static void useNativeLibrary() {
    // An agent path that is already set is kept, so a run can point at another library.
    if (System.getProperty("yjp.agent.path", "").isEmpty()) {
      System.setProperty("yjp.agent.path", new File("target/native/libyjpagent.so").getAbsolutePath());
    }
  }

  @Test
  void computesDominatorsInProcess() throws IOException {
    Path input = writeInput();
    Path output = dir.resolve("heap.idom");

    // Returns 0 on success; the last-but-one argument names the algorithm.
    assertEquals(0, DominatorRunner.computeDominatorsExternal(input.toString(), output.toString(), "snca", ""));
    assertArrayEquals(IDOM, readOutput(output));
  }

  @Test
  void reportsMissingInput() {
    String output = dir.resolve("heap.idom").toString();
    assertNotEquals(0, DominatorRunner.computeDominatorsExternal(dir.resolve("none").toString(), output, "snca", ""));
  }

  @Test
  void mainDcModeWritesTheResult() throws Exception {
    Path input = writeInput();
    Path output = dir.resolve("child.idom");
    List<String> command = new ArrayList<>();
    command.add(new File(System.getProperty("java.home"), "bin/java").getPath());
    command.add("-Dyjp.agent.path=" + System.getProperty("yjp.agent.path"));
    command.add("-cp");
    command.add(System.getProperty("java.class.path"));
    // The launcher bin/profiler.sh uses on a JVM newer than 1.8.
    command.add("stubs.Java8Launcher");
    command.add("-dc");
    command.add(input.toString());
    command.add(output.toString());
    command.add("low_mem");
    Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
    // The output is drained before waiting, so the child cannot block on a full pipe; it also
    // serves as the failure message.
    String log = new String(process.getInputStream().readAllBytes());
    assertTrue(process.waitFor(60, TimeUnit.SECONDS));
    assertEquals(0, process.exitValue(), log);
    assertArrayEquals(IDOM, readOutput(output));
  }

  /**
   * The input layout of the native computation: object count, root count, roots, then each
   * object's reference count and references.
   */
  private Path writeInput() throws IOException {
    // Counts ints. With these arrays the 4 header and root ints plus 15 ints for the eight objects
    // give 19.
    int size = 2 + ROOTS.length;
    for (int[] refs : REFS) {
      size += 1 + refs.length;
    }
    // Object 0 gets no entry in the file, so its one count slot is dropped: 18 ints, or 72 bytes,
    // in native order for the native reader.
    ByteBuffer buffer = ByteBuffer.allocate(4 * (size - 1)).order(ByteOrder.nativeOrder());
    // The count includes the unused id 0, so it is 8 here.
    buffer.putInt(REFS.length).putInt(ROOTS.length);
    for (int root : ROOTS) {
      buffer.putInt(root);
    }
    for (int id = 1; id < REFS.length; id++) {
      buffer.putInt(REFS[id].length);
      for (int ref : REFS[id]) {
        buffer.putInt(ref);
      }
    }
    Path input = dir.resolve("heap.dc_input");
    Files.write(input, buffer.array());
    return input;
  }

  private static int[] readOutput(Path output) throws IOException {
    ByteBuffer buffer = ByteBuffer.wrap(Files.readAllBytes(output)).order(ByteOrder.nativeOrder());
    // The output starts with its entry count, followed by one int per object.
    int[] result = new int[buffer.getInt()];
    for (int i = 0; i < result.length; i++) {
      result[i] = buffer.getInt();
    }
    return result;
  }
}
