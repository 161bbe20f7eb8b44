/*
 * Runs StandInAgentJvm, connects a ControllerImpl to its port and feeds a session SnapshotDatabase
 * as the update helper does, until the probe's Work table has three rows. It checks the first
 * rows' path, duration, order, exceptions, thread and frame method. It then sets the Idle probe
 * OFF through setProbes and checks that a later update adds no rows.
 */
package com.alvero.probes;

import com.alvero.api.ControllerImpl;
import com.alvero.api.ProbeActivityMode;
import com.alvero.api.StandInAgentJvm;
import com.alvero.deobfuscator.Target2;
import com.alvero.snapshot.EventTable;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.snapshot.StringValue;
import com.alvero.snapshot.TargetRef;
import org.junit.jupiter.api.Test;

import java.util.HashMap;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Events that a profiled program writes through the probe API reach the session's database as
 * ProfilerPanel feeds it (table update, event tables, load), and a probe set off records no more.
 */
class ProbeEventsTest {
  private static int update(ControllerImpl controller, SnapshotDatabase database) {
    // The stamps are taken before the tables are updated and handed to updateStampsAndLoad
    // afterwards.
    int[] stamps = database.getModificationStamps();
    controller.updateDatabaseTables(0xFFFFF, database);
    database.loadEventTables(controller);
    database.updateStampsAndLoad(stamps);
    EventTable table = database.getTableByName("Work");
    // Returns 0 while the Work table does not exist yet, so the polling loop keeps waiting.
    return table == null ? 0 : table.rows.size();
  }

  @Test
  void rowsOfTheProbeApiReachTheSessionDatabase() throws Exception {
    try (StandInAgentJvm jvm = new StandInAgentJvm("", "probe")) {
      ControllerImpl controller = new ControllerImpl("127.0.0.1", jvm.port);
      SnapshotDatabase database = new SnapshotDatabase(null, controller, new TargetRef(Target2.createEmpty()));
      // Polls every 300 ms for up to 20 s until at least three Work rows have arrived.
      for (long end = System.currentTimeMillis() + 20000; update(controller, database) < 3 && System.currentTimeMillis() < end; ) Thread.sleep(300);

      EventTable work = database.getTableByName("Work");
      assertTrue(work.rows.size() >= 3);
      int first = work.rows.get(0);
      int second = work.rows.get(1);
      assertEquals("/tmp/0", ((StringValue) work.findColumn("Path")).getText(first));
      assertTrue(work.getDuration(first) >= 20_000_000L, Long.toString(work.getDuration(first)));
      assertTrue(work.getStartTime(second) >= work.getEndTime(first));
      assertNull(work.getExceptionAt(first));
      assertEquals("java.io.IOException: disk 1", work.getExceptionAt(second));
      assertEquals("main", database.getThreadName(work.getThreadAt(first)));
      assertEquals("probe", database.getFrameMethod(work.getFrameAt(first)).getName());

      // Manage Probes lists the probe; set off, it adds no rows
      assertEquals(ProbeActivityMode.AUTO, controller.getProbes().get("Idle"));
      HashMap<String, ProbeActivityMode> off = new HashMap<>();
      off.put("Idle", ProbeActivityMode.OFF);
      controller.setProbes(off);
      int rows = update(controller, database);
      // Gives the agent half a second in which an active probe would have written more rows.
      Thread.sleep(500);
      assertEquals(rows, update(controller, database));
    }
  }
}
