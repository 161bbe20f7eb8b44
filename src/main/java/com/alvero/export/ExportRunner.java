/*
 * Exports a saved snapshot directory into a target directory without a UI, writing one file per
 * view and format as ExportOptions selects. It marks the run headless, opens the snapshot, and
 * gathers tree tables for CPU and memory views into an ExportList. It writes each of those tables
 * in every chosen format, then writes the summary, probe tables, charts and strings where enabled.
 * It returns an error message when the target directory is missing and null on success; other
 * failures propagate as exceptions. The global filter list is cleared for the view exports unless
 * filters are to be applied, and is put back before the probe export.
 */
package com.alvero.export;

import com.alvero.actions.CpuView;
import com.alvero.actions.ExportAction;
import com.alvero.actions.GarbageObjectsAction;
import com.alvero.settings.Workspace;
import com.alvero.snapshot.EventRef;
import com.alvero.snapshot.EventTable;
import com.alvero.snapshot.Setting;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.database.MethodTimeCalculator;
import com.alvero.heap.model.HeapSnapshot;
import com.alvero.ui.FilterManager;
import com.alvero.ui.HeapObjectsPanel;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.TabbedPane;
import com.alvero.ui.laf.LookAndFeel2;
import com.alvero.counters.ui.PerformanceChartsPanel;
import com.alvero.treetable.TreeTable;
import com.alvero.deadlock.MemoryPanel;
import com.alvero.deadlock.SummaryPanel;
import com.alvero.chart.series.CurveChart;
import com.alvero.util.EdtCheck;
import com.alvero.util.FileUtils2;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

import javax.swing.JComponent;
import javax.swing.UIManager;

public final class ExportRunner {

  public static String runExport(String snapshotDir, String targetDir) throws Exception {
    if (snapshotDir == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (targetDir == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }

    EdtCheck.headless = true;
    snapshotDir = FileUtils2.expandHomePath(snapshotDir);
    targetDir = FileUtils2.expandHomePath(targetDir);
    if (!new File(targetDir).isDirectory()) {
      // Reported as a returned message rather than an exception, before the snapshot is opened.
      return "Directory does not exit: " + targetDir;
    }

    // A set, so each format is exported once; with no format property set, all four are chosen.
    final HashSet<ExportFormat> formats = new HashSet<>();
    if (ExportOptions.isTxt()) {
      formats.add(ExportFormat.TXT);
    }
    if (ExportOptions.isCsv()) {
      formats.add(ExportFormat.CSV);
    }
    if (ExportOptions.isHtml()) {
      formats.add(ExportFormat.HTML);
    }
    if (ExportOptions.isXml()) {
      formats.add(ExportFormat.XML);
    }

    Workspace.ensureStarted();
    // The views take their fonts and colours from the theme, which the UI installs at start
    // (ThemeManager); without a UI it is installed here.
    UIManager.setLookAndFeel(LookAndFeel2.getCurrent().getLookAndFeelClassName());
    final SnapshotDatabase db = new SnapshotDatabase(new File(snapshotDir));
    final FilterManager filterManager = FilterManager.getInstance();
    // The current filters are kept so the probe export can restore them after they are cleared.
    final Setting[] filters = filterManager.getFilters();
    if (!ExportOptions.isApplyFilters()) {
      filterManager.setFilters(new Setting[0]);
    }
    final ExportList exportItems = new ExportList();
    final MethodTimeCalculator mtc = db.getConfig();
    if (mtc != null) {
      CpuView.addCpuTabs(mtc, exportItems);
    }
    final HeapSnapshot heapSnapshot = db.getHeapSnapshot();
    // With a heap snapshot, its views are added from it. Without one, the class list is built from
    // the database instead, and only when the class list is requested.
    if (heapSnapshot != null) {
      HeapObjectsPanel.addTelemetryChecks(heapSnapshot, exportItems);
      GarbageObjectsAction.addGcMethodList(heapSnapshot, exportItems);
    } else {
      if (ExportOptions.isClassList()) {
        exportItems.addOther(MemoryPanel.createInstanceStats(db));
      }
    }
    // Each table is written once per chosen format, to a file named by its formatter's safe name
    // plus the format's extension.
    for (final TreeTable e : exportItems.getItems()) {
      final String baseName = e.getValueFormatter().safeName();
      for (final ExportFormat format : formats) {
        try {
          ExportAction.exportComponent(e, format, new File(targetDir, baseName + format.extension));
        } catch (OutOfMemoryError e1) {
          System.out.println("Error: out ouf memory exporting '" + baseName + "'; skipping it");
          break;
        }
      }
    }
    // The summary is written only as text, and only when TXT is among the chosen formats.
    if (ExportOptions.isSummary()) {
      final ExportFormat format = ExportFormat.TXT;
      if (formats.contains(format)) {
        final SummaryPanel component = new SummaryPanel(db);
        TabbedPane.updateTabs(component);
        ExportAction.exportComponent(component, format, new File(targetDir, "Summary" + format.extension));
      }
    }
    if (ExportOptions.isProbes()) {
      // Filters are restored before the probe tables are written, so these follow the user's
      // filters even when the views above were exported unfiltered.
      filterManager.setFilters(filters);
      final ExportFormat format = ExportFormat.CSV;
      if (formats.contains(format)) {
        final EventRef eventRef = db.getAllocationMap();
        for (EventTable eventTable : db.getTables()) {
          ExportAction.exportCsvTable(eventTable, db,
                                      new File(targetDir, ExportName.tableId(eventTable.getFullName()).safeName() + format.extension), eventRef);
        }
        // Stacks go to their own CSV file after all event tables, using the same EventRef.
        ExportAction.exportStacks(db, eventRef, new File(targetDir, ExportName.tableId("Stacks").safeName() + format.extension));
      }
    }
    if (ExportOptions.isCharts()) {
      final ExportFormat format = ExportFormat.CSV;
      if (formats.contains(format)) {
        final ArrayList<JComponent> chartPanels = new ArrayList<>();
        final PerformanceChartsPanel performanceChartsPanel = new PerformanceChartsPanel(db);
        TabbedPane.updateTabs(performanceChartsPanel);
        chartPanels.add(performanceChartsPanel);
        final ArrayList<CurveChart> curveCharts = new ArrayList<>();
        for (JComponent c : chartPanels) {
          // Charts whose export name is EMPTY are left out; the rest are collected first and
          // written after the walk over the panel's components.
          SwingUtils.forEachOfType(c, CurveChart.class, chart -> {
            final ExportName palette = chart.getExportName();
            if (palette != ExportName.EMPTY) {
              curveCharts.add(chart);
            }
          });
        }
        for (CurveChart chart : curveCharts) {
          ExportAction.exportComponent(chart, format, new File(targetDir, chart.getExportName().safeName() + format.extension));
        }
      }
    }
    if (ExportOptions.isStrings()) {
      final ExportFormat format = ExportFormat.TXT;
      // Strings need the heap snapshot, so they are skipped without one even when TXT is chosen.
      if (formats.contains(format) && heapSnapshot != null) {
        TextExporter.export(heapSnapshot, new File(targetDir, "strings" + format.extension));
      }
    }
    return null;
  }

}
