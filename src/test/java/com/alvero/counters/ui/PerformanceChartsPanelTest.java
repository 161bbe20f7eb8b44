package com.alvero.counters.ui;

import com.alvero.actions.ExportAction;
import com.alvero.chart.series.CurveChart;
import com.alvero.chart.series.AxisLayout;
import com.alvero.deadlock.ClassLoadingViews;
import com.alvero.deadlock.GcCollectorsView;
import com.alvero.deadlock.RepaintScheduler;
import com.alvero.export.ExportFormat;
import com.alvero.obfuscator.timeline.TimeInterval;
import com.alvero.obfuscator.timeline.TimePoint;
import com.alvero.settings.Workspace;
import com.alvero.snapshot.SampleBlock;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.TabbedPane;
import com.alvero.ui.laf.LookAndFeel2;
import com.alvero.util.EdtCheck;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

/**
 * Performance Charts on telemetry the test makes, each chart written as CSV as the -export mode
 * writes it.
 */
class PerformanceChartsPanelTest {
  private static boolean wasHeadless;

  @BeforeAll
  static void startWorkspace() throws Exception {
    if (!Workspace.isCreated()) {
      new Workspace(false).initAll();
    }
    // Headless as in the -export mode, whatever workspace an earlier test left.
    wasHeadless = EdtCheck.headless;
    EdtCheck.headless = true;
    // The charts take their fonts from the look and feel, which the UI installs at start.
    SwingUtilities.invokeAndWait(() -> {
      try {
        UIManager.setLookAndFeel(LookAndFeel2.getCurrent().getLookAndFeelClassName());
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
    });
  }

  @AfterAll
  static void restoreMode() {
    EdtCheck.headless = wasHeadless;
  }

  /**
   * One record a second: heap used 1000, 2000, 3000 KB of 8000 KB, non-heap 300 of 600 KB, 1500
   * classes, 40 live threads of which 7 daemons.
   */
  private static SnapshotDatabase knownTelemetry() {
    SnapshotDatabase db = new SnapshotDatabase();
    for (int row = 0; row < 3; row++) {
      // room for the values of three counters
      SampleBlock block = new SampleBlock(3, 0, false);
      block.counters[0] = 1000 * (row + 1);
      block.counters[1] = 8000;
      block.counters[2] = 300;
      block.counters[3] = 600;
      block.counters[4] = 1500;
      block.counters[5] = 40;
      block.counters[6] = 7;
      block.counters[11] = 10 * (row + 1);
      block.value = row + 1;
      db.telemetry.moveTo(row);
      db.telemetry.add(block);
    }
    return db;
  }

  /** Each chart of the Performance Charts, as CSV by its export name. */
  private static HashMap<String, String> exportCharts(SnapshotDatabase db, File dir) throws Exception {
    HashMap<String, String> files = new HashMap<>();
    SwingUtilities.invokeAndWait(() -> {
      try {
        PerformanceChartsPanel charts = new PerformanceChartsPanel(db);
        TabbedPane.updateTabs(charts);
        ArrayList<CurveChart> found = new ArrayList<>();
        SwingUtils.forEachOfType(charts, CurveChart.class, found::add);
        for (CurveChart chart : found) {
          File file = new File(dir, chart.getExportName().safeName() + ".csv");
          ExportAction.exportComponent(chart, ExportFormat.CSV, file);
          files.put(chart.getExportName().safeName(), String.join("\n", Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)));
        }
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
    });
    return files;
  }

  @Test
  void eachChartListsItsRecordedValues(@TempDir File dir) throws Exception {
    HashMap<String, String> files = exportCharts(knownTelemetry(), dir);
    // One row per record, uptime in ms, then each curve; memory in bytes.
    assertEquals("\"Uptime (ms)\",\"Used All Pools (bytes)\",\"Allocated All Pools (bytes)\"\n"
        + "\"1000\",\"1024000\",\"8192000\"\n\"2000\",\"2048000\",\"8192000\"\n\"3000\",\"3072000\",\"8192000\"",
        files.get("Chart--Heap-Memory"));
    assertEquals("\"Uptime (ms)\",\"Used All Pools (bytes)\",\"Allocated All Pools (bytes)\"\n"
        + "\"1000\",\"307200\",\"614400\"\n\"2000\",\"307200\",\"614400\"\n\"3000\",\"307200\",\"614400\"",
        files.get("Chart--Non-Heap-Memory"));
    assertTrue(files.get("Chart--Thread-Count").endsWith("\"3000\",\"7\",\"40\""), files.get("Chart--Thread-Count"));
    assertTrue(files.get("Chart--Loaded-Classes").endsWith("\"3000\",\"1500\""), files.get("Chart--Loaded-Classes"));
  }

  /** A range selected on the charts (the first two records) stays while the pointer moves over them. */
  @Test
  void aSelectedRangeStaysWhileThePointerMoves() throws Exception {
    PerformanceChartsPanel[] panel = new PerformanceChartsPanel[1];
    ArrayList<CurveChart> found = new ArrayList<>();
    SwingUtilities.invokeAndWait(() -> {
      panel[0] = new PerformanceChartsPanel(knownTelemetry());
      TabbedPane.updateTabs(panel[0]);
      SwingUtils.forEachOfType(panel[0], CurveChart.class, found::add);
      found.get(0).getSelection().setInterval(new TimeInterval(1000, 2000), false);
    });
    SwingUtilities.invokeAndWait(() -> {
      found.get(0).getSelection().setHovered(new TimePoint(2500));
      assertArrayEquals(new int[] {0, 2}, panel[0].getIndexRange(found.get(0).getTimeIndex()));
    });
  }

  /**
   * A GC Pause counter announced under the microsecond names, as a call_mks source: 1, 2, 3 pauses
   * in all, of 1500 microseconds each. The GC Pauses chart gives its durations in microseconds.
   */
  @Test
  void gcPausesAnnouncedInMicrosecondsAreChartedInMicroseconds(@TempDir File dir) throws Exception {
    SnapshotDatabase db = knownTelemetry();
    String[] fields = {"count", "duration_sum_mks", "duration_max_mks"};
    db.getIntPairOf(1).first = db.getOrAddStringId("tele.counter.count", true);
    db.getIntPairOf(1).second = db.getOrAddStringId("3", true);
    for (int id = 1; id <= 3; id++) {
      db.getIntPairOf(id + 1).first = db.getOrAddStringId("tele.counter.id." + id, true);
      db.getIntPairOf(id + 1).second = db.getOrAddStringId("{name=GC Pause;type=call_mks;field=" + fields[id - 1] + "}", true);
      db.getOrAddStringId("tele.counter.value.hi." + id, true);
      for (int row = 0; row < 3; row++) {
        db.telemetry.get(row).starts[id - 1] = db.getOrAddStringId("tele.counter.value.lo." + id, true);
        db.telemetry.get(row).ends[id - 1] = new int[] {row + 1, 1500 * (row + 1), 1500}[id - 1];
      }
    }
    assertEquals("\"Uptime (ms)\",\"Average duration (mks)\",\"Max duration (mks)\",\"Max duration detail\"\n"
        + "\"1000\",\"0\",\"1500\",\"\"\n\"2000\",\"1500\",\"1500\",\"\"\n\"3000\",\"1500\",\"1500\",\"\"",
        exportCharts(db, dir).get("Chart--GC-Pauses"));
    // the GC panel's labels: 2 pauses after the first record, the longest and the average 1500
    ArrayList<String> labels = new ArrayList<>();
    SwingUtilities.invokeAndWait(() -> {
      JPanel panel = GcPanelFactory.createGcPanel(db, new AxisLayout<>());
      SwingUtils.forEachOfType(panel, CurveChart.class, chart -> RepaintScheduler.listFor(chart).forEach(updater -> updater.request(false, true)));
      SwingUtils.forEachOfType(panel, JLabel.class, label -> labels.add(label.getText()));
    });
    assertEquals(List.of("Pauses: ", "2", "Max duration: ", "1,500\u00b5s", "Avg. duration: ", "1,500\u00b5s"), labels.subList(1, 7));
  }

  /**
   * A range dragged on the first of two side-by-side charts on one time axis (the Memory tab's GC
   * and class charts), as a person selects one; both show that range.
   */
  @Test
  void aRangeDraggedOnOneChartIsTheSelectedRange() throws Exception {
    assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
    SnapshotDatabase db = knownTelemetry();
    JFrame frame = new JFrame();
    try {
      ArrayList<CurveChart> found = new ArrayList<>();
      SwingUtilities.invokeAndWait(() -> {
        AxisLayout<SampleBlock> timeline = new AxisLayout<>();
        JPanel charts = new JPanel(new GridLayout(1, 2));
        charts.add(GcCollectorsView.createView(db, timeline));
        charts.add(ClassLoadingViews.createView(db, timeline));
        frame.add(charts);
        frame.setSize(1000, 800);
        frame.setVisible(true);
        SwingUtils.forEachOfType(charts, CurveChart.class, found::add);
      });
      SwingUtilities.invokeAndWait(() -> {
        CurveChart chart = found.get(0);
        JViewport viewport = chart.getViewport();
        int[] ids = {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_DRAGGED, MouseEvent.MOUSE_RELEASED};
        long[] times = {1000, 2000, 2000};
        for (int i = 0; i < ids.length; i++) {
          Point at = SwingUtilities.convertPoint(chart.getPlotArea(), chart.getTimeScale().timeToTick(times[i]), 5, viewport);
          viewport.dispatchEvent(new MouseEvent(viewport, ids[i], System.currentTimeMillis(),
              ids[i] == MouseEvent.MOUSE_DRAGGED ? InputEvent.BUTTON1_DOWN_MASK : 0, at.x, at.y, 1, false, MouseEvent.BUTTON1));
        }
        for (CurveChart each : found) {
          assertEquals(1000, each.getSelection().getInterval().start);
          assertEquals(2000, each.getSelection().getInterval().end);
        }
      });
    } finally {
      SwingUtilities.invokeAndWait(frame::dispose);
    }
  }
}
