/*
 * Part of the profiler agent stand-in (see AgentMain): the performance snapshot it captures. Every
 * table the agent sends to the UI (its table update stream, and the probes' event tables) is read
 * into the profiler's own SnapshotDatabase, as the UI's live view reads it, and written by the
 * profiler's own SnapshotWriter. The profiler's classes come through the agent jar's Class-Path;
 * the native library is the one beside the jar, unless yjp.agent.path names another.
 */
package stubs.agent;

import com.alvero.heap.writer.SnapshotWriter;
import com.alvero.runtime.Core;
import com.alvero.snapshot.SnapshotDatabase;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;

final class PerformanceSnapshot {
  private PerformanceSnapshot() {
  }

  static void write(AgentMain agent, File file) throws IOException {
    write(agent, database(agent), file, 0);
  }

  /** With the startup mode of the session in the flags, as the UI's own capture writes them. */
  static void write(AgentMain agent, SnapshotDatabase db, File file, long flags) throws IOException {
    new SnapshotWriter(db, file, agent.sessionName, "jvm", AgentMain.VERSION, System.currentTimeMillis(), agent.sessionId,
                       flags | (agent.attached ? 0x4000L : 0x8000L));
  }

  static SnapshotDatabase database(AgentMain agent) throws IOException {
    if (System.getProperty("yjp.agent.path") == null) {
      File jar = new File(AgentMain.class.getProtectionDomain().getCodeSource().getLocation().getPath());
      System.setProperty("yjp.agent.path", new File(jar.getParentFile(), "libyjpagent.so").getPath());
    }
    SnapshotDatabase db = new SnapshotDatabase();
    String[] descriptions = Core.getEventTableDescriptions();
    for (int i = 0; i < descriptions.length; i++) {
      if (descriptions[i] != null) db.addTable(i, descriptions[i]);
    }
    ByteArrayOutputStream rows = new ByteArrayOutputStream();
    agent.writeTableUpdate(new DataOutputStream(rows));
    db.updateTables(new DataInputStream(new ByteArrayInputStream(rows.toByteArray())));
    db.reloadAll();
    return db;
  }
}
