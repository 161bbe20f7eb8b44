/*
 * Builds the memory telemetry tab. Four charts in a 2x2 grid share one time axis, and beneath them
 * sit the class instance table and its toolbar. The table's rows live in trackedObjects. Marking
 * copies each row's current count and size into its baseline under that map's lock, and the table
 * is refreshed afterwards so the delta bars show the new differences. The static factories build a
 * detached class list for export and two allocation views that share no state with a panel
 * instance.
 */
package com.alvero.deadlock;

import com.alvero.actions.ExpandMode;
import com.alvero.calltree.CallTreePanel;
import com.alvero.chart.series.AxisLayout;
import com.alvero.chart.series.CurveChart;
import com.alvero.export.ExportName;
import com.alvero.heap.model.AllocationRateColumn;
import com.alvero.heap.model.AllocationSizeMetric;
import com.alvero.heap.model.RecordedObjectsColumn;
import com.alvero.heap.model.SnapshotObject;
import com.alvero.n.actions.ActionGroups;
import com.alvero.n.actions.LabeledActionFactory;
import com.alvero.n.actions.RefreshButtonFactory;
import com.alvero.n.binding.ContextRegistry;
import com.alvero.obfuscator.timeline.TimeUnit2;
import com.alvero.snapshot.AllPoolsInfo;
import com.alvero.snapshot.PoolInfo;
import com.alvero.snapshot.ProfileMetric;
import com.alvero.snapshot.SampleBlock;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.treetable.TableScrollPane;
import com.alvero.treetable.TreeTable;
import com.alvero.ui.CostType;
import com.alvero.ui.HelpHint;
import com.alvero.ui.HelpTopics;
import com.alvero.ui.IconCache;
import com.alvero.ui.Spacing;
import com.alvero.util.collections.IntMap;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.util.HashMap;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 * "Memory & GC telemetry": heap and non-heap memory, garbage collections and loaded classes on one
 * time axis, and below them the object counts per class, with the change of each count since the
 * values were marked. The static factories build the allocation views of the same tab.
 */
public final class MemoryPanel extends JPanel {
  public static final Icon ICON = IconCache.loadIcon("/memory.png");
  static final HelpHint HINT = new HelpHint(HelpTopics.memoryTelemetry, "Memory telemetry");

  /**
   * The database that every chart, form row and factory in this panel reads from.
   */
  final SnapshotDatabase session;
  /** Rows of the class list by class key; ClassInstanceTelemetry.update writes them under this lock. */
  final IntMap<ClassInstanceRow> trackedObjects = new IntMap<>();
  /** Deobfuscator settings version the row names were made with. */
  int modeFlags;
  /** Set once values were marked; the difference columns are empty until then. */
  boolean telemetryRequested;
  /**
   * Built in the constructor after the charts; markCurrentValues and createInstanceStats both
   * reach the class table through it.
   */
  final ClassInstanceTelemetry classStats;

  public MemoryPanel(SnapshotDatabase session, LabeledActionFactory<?> captureActions, RefreshButtonFactory refreshAction) {
    super(new BorderLayout());
    this.session = session;
    AxisLayout<SampleBlock> timeline = new AxisLayout<>();
    // Binds Escape on this panel to the hooks of the single timeline that all four charts share.
    EscapeKeyAction.bind(this, timeline.getHooks());

    // Two rows by two columns, filled left to right and top to bottom: heap, non-heap,
    // collections, class loading. The horizontal gap is one unit and the vertical gap half a unit.
    JPanel charts = new JPanel(new GridLayout(2, 2, Spacing.toPixels(1), Spacing.toPixels(0.5)));
    charts.setBorder(new EmptyBorder(Spacing.toPixels(0.25), Spacing.toPixels(1), Spacing.toPixels(0.25), Spacing.toPixels(1)));
    charts.add(heapView(session, timeline));
    charts.add(NonHeapMemoryPanel.create(session, timeline));
    charts.add(GcCollectorsView.createView(session, timeline));
    charts.add(ClassLoadingViews.createView(session, timeline));

    classStats = new ClassInstanceTelemetry(this, new ClassInstanceTable(this, true), ActionGroups.minimalisticPopupGroup(),
        new ExportName("Class instance counts"));

    JPanel toolbar = new JPanel(new FlowLayout(FlowLayout.LEFT, Spacing.toPixels(1), 0));
    // Both factories may be null, as createInstanceStats passes; the toolbar then holds only the
    // mark button.
    if (captureActions != null) {
      toolbar.add(captureActions.createLabeledRow("Capture memory snapshot:"));
    }
    JButton mark = new JButton("Mark Current Values");
    mark.setToolTipText("Show the change of object counts and sizes from now on");
    // Swing runs this on the event thread when the button is clicked; markCurrentValues does its
    // own locking.
    mark.addActionListener(e -> markCurrentValues());
    toolbar.add(mark);
    if (refreshAction != null) {
      toolbar.add(refreshAction.createRefreshButton());
    }

    JPanel classes = new JPanel(new BorderLayout());
    classes.add(toolbar, BorderLayout.NORTH);
    classes.add(new TableScrollPane(classStats), BorderLayout.CENTER);

    // A one-column GridLayout gives both rows equal height, so the charts take the top half and
    // the class list the bottom half.
    JPanel content = new JPanel(new GridLayout(2, 1));
    content.add(charts);
    content.add(classes);
    add(content, BorderLayout.CENTER);
    ContextRegistry.addHint(this, HINT);
  }

  /** Current counts and sizes become the baseline the difference columns are measured from. */
  final void markCurrentValues() {
    // Held while copying, so an update cannot change depth or shallowSize between the two
    // assignments of a row.
    synchronized (trackedObjects) {
      for (ClassInstanceRow row : trackedObjects.valueCollection()) {
        // depth is the value copied as the count baseline. A row with depth 120 marked now shows a
        // count delta of 0 until its depth moves.
        row.baselineCount = row.depth;
        row.baselineSize = row.shallowSize;
      }
      // Set inside the lock, only after every baseline has been copied.
      telemetryRequested = true;
    }
    // Called after the lock is released, so the tree refresh does not run while the map is held.
    classStats.refreshTree();
  }

  private static SplitPanel heapView(SnapshotDatabase session, AxisLayout<SampleBlock> timeline) {
    // Shared by the root item and the curve supplier, so pool colors stay fixed across redraws.
    HashMap<PoolInfo, Color> colors = new HashMap<>();
    AllPoolsInfo heap = HeapMemoryView.createRootItem(session, colors);
    CurveChart<SampleBlock> chart = GraphUtils.createGraph(session, timeline, TimeUnit2.BYTES, 512000L, "Heap memory");
    // Each time the chart calls this supplier, a new list of series is built from the database.
    chart.setCurvesSupplier(() -> HeapMemoryView.createSeries(session, heap, colors));
    TelemetryForm<SampleBlock> form = new TelemetryForm<>(timeline, "Heap Memory", null);
    // Telemetry columns 0 and 1 hold the used and allocated heap in kilobytes.
    form.addValueRow("Used:", session, i -> Formats.formatBytes(session.getTelemetryValue(i, 0) * 1024L));
    // Multiplying by 1024L makes the product a long. A kilobyte value above 2097151 would overflow
    // an int once scaled to bytes.
    form.addValueRow("Alloc.:", session, i -> Formats.formatBytes(session.getTelemetryValue(i, 1) * 1024L));
    // Called after both rows are added, so the form lays them out together.
    form.layoutRows();
    return new SplitPanel(chart, form);
  }

  /** The class list alone, as the export writes it for a snapshot without a heap dump. */
  public static TreeTable createInstanceStats(SnapshotDatabase session) {
    // With both factories null the toolbar holds just the mark button. Only the table is returned,
    // and it still holds this panel as its owner.
    MemoryPanel panel = new MemoryPanel(session, null, null);
    // Filled once before returning, so the caller gets a table that already has rows.
    panel.classStats.update();
    return panel.classStats;
  }

  /** The allocation call tree of recorded objects, below the given object set or of all. */
  public static AllocationPanel createTelemetryView(SnapshotDatabase session, SnapshotObject root) {
    RecordedObjectsColumn objects = new RecordedObjectsColumn(false);
    // The same RecordedObjectsColumn is shown directly and also feeds the rate column built from
    // it.
    return new AllocationPanel(session, false, objects, new AllocationRateColumn(objects, false), new AllocationSizeMetric(false),
        new JLabel("Recording allocations"), root, "allocation-telemetry", new ExportName("Allocations"),
        ActionGroups.memPopupGroup(ExpandMode.EXPAND_SELECTED), new HelpHint(HelpTopics.allocations, "Allocations"), "No allocations recorded", true);
  }

  /** The call tree of the objects counted by object counting. */
  public static CallTreePanel createAllocatedObjectsView(SnapshotDatabase session) {
    return new CallTreePanel(session, CostType.ALLOCATED_OBJECTS, new ProfileMetric[]{new RecordedObjectsColumn(false)}, null,
        "Object counts", new ExportName("Object counts"), ActionGroups.minimalisticPopupGroup(),
        new HelpHint(HelpTopics.allocations, "Object counting"), "No objects counted");
  }
}
