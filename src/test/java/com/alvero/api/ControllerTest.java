/*
 * Drives a child JVM with the agent through both the command-line entry Controller.main and
 * ControllerImpl directly. Each test starts its own child and closes it in try-with-resources, so
 * its temporary home, snapshots and port end with the test. Covered are status and profiling
 * modes, snapshot capture and chunked transfer, thread dumps, triggers, event tables and probe
 * modes. The last test covers how a controller reacts when another process, or none, answers at
 * its port.
 */
package com.alvero.api;

import com.alvero.heap.writer.HprofSnapshotLoader;
import com.alvero.runtime.ThreadInfoRes;
import com.alvero.util.CleanupException;
import com.alvero.util.ObjectRef;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The agent protocol through ControllerImpl and api.Controller's command line, against a child JVM
 * running the stand-in agent.
 */
class ControllerTest {
  /**
   * Runs Controller.main with System.out redirected into a buffer and returns what it printed; the
   * previous stream is put back in finally, even when main throws.
   */
  private static String run(String... args) {
    PrintStream old = System.out;
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    System.setOut(new PrintStream(out, true));
    try {
      Controller.main(args);
    }
    finally {
      System.setOut(old);
    }
    return out.toString();
  }

  @Test
  void commandLineDrivesProfilingModesAndCapturesMemorySnapshot() throws Exception {
    try (StandInAgentJvm jvm = new StandInAgentJvm("")) {
      String port = Integer.toString(jvm.port);
      String status = run("localhost", port, "status");
      // With no sessionname option the session is named after the child's main class, Idle.
      assertTrue(status.contains("PID: " + jvm.pid()), status);
      assertTrue(status.contains("Session name: Idle"), status);
      assertTrue(status.contains("CPU profiling: off"), status);

      assertEquals("CPU tracing started", run("localhost", port, "start-cpu-tracing").trim());
      // Commands are accepted in any case: "STATUS" gives the same report as "status".
      assertTrue(run("localhost", port, "STATUS").contains("CPU profiling: on (tracing)"));
      run("localhost", port, "stop-cpu-profiling");
      assertTrue(run("localhost", port, "status").contains("CPU profiling: off"));

      String captured = run("localhost", port, "capture-memory-snapshot").trim();
      assertTrue(captured.startsWith("Snapshot captured: "), captured);
      File file = new File(captured.substring("Snapshot captured: ".length()));
      // The snapshot lands under the child's ALVERO_HOME, which the helper set to a fresh
      // temporary directory.
      assertTrue(file.getPath().startsWith(jvm.home.toString()), file.getPath());
      // the profiler's own format
      byte[] header = Arrays.copyOf(Files.readAllBytes(file.toPath()), 18);
      // Only the first 18 bytes are read, as ASCII, and compared with the magic string of the
      // profiler's format.
      assertEquals(HprofSnapshotLoader.ALVERO_FILE_MAGIC, new String(header, "US-ASCII"));
    }
  }

  @Test
  void snapshotTransferCopiesTheFileCompressedOrNot() throws Exception {
    try (StandInAgentJvm jvm = new StandInAgentJvm("")) {
      ControllerImpl controller = new ControllerImpl("127.0.0.1", jvm.port);
      // {pid} in the name pattern is replaced by the child's process id and .hprof is added, so
      // pid 4242 gives copy-4242.hprof.
      String path = controller.captureSnapshot(Controller.SNAPSHOT_HPROF, null, "copy-{pid}", null);
      assertEquals("copy-" + jvm.pid() + ".hprof", new File(path).getName());
      assertEquals(1, controller.getTransferableSnapshots().size());
      byte[] original = Files.readAllBytes(new File(path).toPath());
      // The same snapshot is transferred uncompressed and then compressed; both must rebuild the
      // original bytes, and every chunk reports the original size as totalSize.
      for (boolean compressed : new boolean[]{false, true}) {
        ByteArrayOutputStream copy = new ByteArrayOutputStream();
        controller.transferSnapshot(path, new ControllerImpl.ChunkProcessor() {
          public void processNextChunk(long totalSize, byte[] data, int length) {
            assertEquals(original.length, totalSize);
            copy.write(data, 0, length);
          }

          // With null here the chunks end up only in the in-memory copy.
          public File getTargetFile() {
            return null;
          }
        }, compressed);
        assertArrayEquals(original, copy.toByteArray());
      }
      // files outside the snapshot directory are refused
      CleanupException e = assertThrows(CleanupException.class, () -> controller.transferSnapshot("/etc/passwd", null, false));
      assertTrue(e.getMessage().contains("No snapshot"), e.getMessage());
    }
  }

  @Test
  void threadDumpTriggersAndProbesComeFromTheAgent() throws Exception {
    try (StandInAgentJvm jvm = new StandInAgentJvm("sessionname=Batch")) {
      ControllerImpl controller = new ControllerImpl("127.0.0.1", jvm.port);
      assertEquals("Batch", controller.getSessionName());
      ObjectRef<ThreadInfoRes[]> threads = new ObjectRef<>();
      controller.getJvmThreadDump(threads);
      // The child's main thread ends in Thread.sleep(Long.MAX_VALUE), hence TIMED_WAITING with
      // Idle.main on its stack.
      ThreadInfoRes main = Arrays.stream(threads.requireValue()).filter(t -> t.myThreadName.equals("main")).findFirst().orElseThrow();
      assertEquals(Thread.State.TIMED_WAITING.ordinal(), main.myStateOrdinal);
      assertTrue(Arrays.stream(main.myStackTraceElements).anyMatch(f -> f.myDeclaringClass.equals("Idle") && f.myMethod.equals("main")));

      // a timer trigger set as the editor sets it captures a snapshot once, and its message goes
      // to the Message event table, which the probe API registers with the agent
      String triggers = "TimerListener delay=1s maxTriggerCount=1\n  CaptureHprofSnapshot fileName=timer-{pid}\n  PrintMessage message=captured output=messages\n";
      controller.setTriggers(triggers, false);
      assertEquals(triggers, controller.getTriggers());
      File snapshot = jvm.home.resolve("Snapshots/timer-" + jvm.pid() + ".hprof").toFile();
      // Polls up to 100 times at 100 ms, 10 seconds in all, for the timer trigger's snapshot.
      for (int i = 0; i < 100 && !snapshot.isFile(); i++) Thread.sleep(100);
      assertTrue(snapshot.isFile());
      // Another 2.5 s is longer than the 1 s delay, so a second firing would have left a second
      // snapshot; maxTriggerCount=1 keeps the count at one.
      Thread.sleep(2500);
      assertEquals(1, controller.getTransferableSnapshots().size());
      // A delay that is not a number is rejected, and the NumberFormatException from parsing it is
      // carried in the message.
      CleanupException malformed = assertThrows(CleanupException.class, () -> controller.setTriggers("TimerListener delay=soon\n", false));
      assertTrue(malformed.getMessage().contains("java.lang.NumberFormatException: For input string: \"soon\""), malformed.getMessage());
      controller.updateEventTableInfo();
      // Table 32 is Message, which the trigger's PrintMessage action writes to; a description
      // begins with the table's name.
      assertTrue(controller.getEventTableDescription(32).startsWith("Message\n"));

      // probes' event tables get the next indexes; only tables without a parent are top-level
      String requests = "Requests\n2\nuptime_ns\n1\nURL\n2\n";
      // Tables created through the probe API are numbered after Message's 32, in creation order.
      assertEquals(33, controller.createEventTable("com.example.Probe", requests));
      assertEquals(34, controller.createEventTable("com.example.Probe", "Parts\n2\n33\n3\nName\n2\n"));
      controller.updateEventTableInfo();
      assertEquals(requests, controller.getEventTableDescription(33));
      // No table is registered at 31, so its description is null.
      assertNull(controller.getEventTableDescription(31));
      // Parts, created at 34 with Requests' index 33 in its description, is left out of the
      // top-level names.
      assertArrayEquals(new String[]{"Message", "Requests"}, controller.getTopEventTableNames());

      // the probe classes of the tables are listed, in AUTO mode until set
      HashMap<String, ProbeActivityMode> modes = new HashMap<>();
      modes.put("com.example.Probe", ProbeActivityMode.OFF);
      controller.setProbes(modes);
      // The built-in Messages probe owns table 32 and is reported in AUTO mode although setProbes
      // never named it.
      modes.put("com.alvero.probes.builtin.Messages", ProbeActivityMode.AUTO);
      assertEquals(modes, controller.getProbes());
    }
  }

  @Test
  void anotherProcessAtThePortIsReportedAsRestart() throws Exception {
    ControllerImpl controller;
    int port;
    try (StandInAgentJvm first = new StandInAgentJvm("")) {
      controller = new ControllerImpl("127.0.0.1", first.port);
      port = first.port;
    }
    try (StandInAgentJvm second = new StandInAgentJvm("port=" + port)) {
      // The second child listens on the first one's port under another pid, so the call fails with
      // DifferentProfiledProcessRespondedException as its cause and myRestarted is set.
      CleanupException e = assertThrows(CleanupException.class, controller::getStatus);
      assertInstanceOf(ControllerImpl.DifferentProfiledProcessRespondedException.class, e.getCause());
      assertTrue(controller.myRestarted);
    }
    // nobody listens any more
    CleanupException e = assertThrows(CleanupException.class, controller::getStatus);
    // With both children closed, the cause is the IOException of the failed connection rather than
    // a process mismatch.
    assertInstanceOf(java.io.IOException.class, e.getCause());
  }
}
