/*
 * Builds back-trace call tree views for one marked method and opens them as editor tabs.
 * createBackTraces chooses the key columns, popup menu group, cache key and help hint from the
 * cost type; only CPU, garbage and allocated-object modes are accepted. createCpuDiffBackTraces
 * does the same for a CPU diff using columns the caller supplies. addBackTracesTab does not build
 * the tree at once: it wraps the database, method and mode in a BackTracesComponent. That
 * component calls createBackTraces when its content is requested. performAction casts the UI
 * context to a view context, so the action needs a view context.
 */
package com.alvero.actions;

import com.alvero.snapshot.ProfileMetric;
import com.alvero.snapshot.MethodProbe;
import com.alvero.snapshot.ProbeFactory;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.snapshot.SnapshotSource;
import com.alvero.database.InvocationCountColumn;
import com.alvero.database.MethodTimeCalculator;
import com.alvero.database.MethodTimeColumn;
import com.alvero.heap.model.ColumnSet;
import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.MetricPair;
import com.alvero.heap.model.SnapshotObject;
import com.alvero.ui.CostType;
import com.alvero.ui.HelpHint;
import com.alvero.ui.HelpTopics;
import com.alvero.ui.TabbedPane;
import com.alvero.ui.UndoManager;
import com.alvero.n.actions.ActionGroup;
import com.alvero.n.actions.ActionGroups;
import com.alvero.n.binding.UiContext;
import com.alvero.n.binding.ViewContext;
import com.alvero.calltree.CallTreeView;
import com.alvero.export.ExportName;
import com.alvero.n.sidebar.ItemGroup;
import com.alvero.n.sidebar.SelectorPanel;
import com.alvero.util.ArrayUtil;
import com.alvero.util.Asserts;
import com.alvero.util.UnexpectedValueException;

public abstract class BackTracesAction extends ProfiledObjectAction {
  public static final HelpHint CPU_OPTION = new HelpHint(HelpTopics.cpuMethodBackTraces, "Method back traces: find out where a particular method was called");
  public static final HelpHint ALLOCATION_OPTION = new HelpHint(HelpTopics.memMethodBackTraces, "Method back traces: find out where a particular method, " +
      "that allocated objects, was called");

  /**
   * Returns a new view on each call. The probe comes from ProbeFactory for this database and
   * method, and the cache key separates stored state per mode. Any cost type other than the three
   * handled ones throws UnexpectedValueException.
   */
  public static CallTreeView createBackTraces(SnapshotSource source, MethodProbe markedMethod, SnapshotObject hotSpotObject, CostType mergeMode) {
    ProfileMetric[] keyColumns;
    ActionGroup popupGroup;
    String cacheKey;
    HelpHint helpHint;
    SnapshotDatabase db = source.getSnapshot();
    // CPU mode needs a time calculator, so a missing config fails the assertion. The columns are
    // method time, plus invocation count when telemetry is enabled, which gives one or two
    // columns.
    if (mergeMode == CostType.CPU) {
      MethodTimeCalculator config = source.getConfig();
      if (config == null) Asserts.fail();
      // the invocation count column is present only with telemetry
      keyColumns = ArrayUtil.removeNulls(new ProfileMetric[]{
          new MethodTimeColumn(config),
          db.telemetryEnabled ? new InvocationCountColumn(config) : null
      });
      popupGroup = ActionGroups.cpuPopupGroup();
      cacheKey = "cpu-back-traces";
      helpHint = CPU_OPTION;
    } else if (mergeMode == CostType.GARBAGE) {
      // Garbage mode needs loader info on the snapshot. It shows every column of a column set
      // built over it with the optional arguments left null.
      HeapSnapshot snapshot = db.requireLoaderInfo();
      ColumnSet columns = new ColumnSet(snapshot, null, null, false);
      keyColumns = columns.getAllColumns();
      popupGroup = ActionGroups.memWithMethodsPopupGroup();
      cacheKey = "garbage-back-traces";
      helpHint = ALLOCATION_OPTION;
    } else if (mergeMode == CostType.ALLOCATED_OBJECTS) {
      // Allocated-object mode splits its metrics by the hot-spot object, so a null object fails
      // the assertion here.
      if (hotSpotObject == null) Asserts.fail();
      MetricPair splitter = new MetricPair(hotSpotObject, false);
      keyColumns = splitter.getAscendingMetrics();
      popupGroup = ActionGroups.memWithMethodsPopupGroup();
      cacheKey = "alloc-back-traces";
      helpHint = ALLOCATION_OPTION;
    } else {
      throw new UnexpectedValueException(mergeMode);
    }

    CallTreeView view = new CallTreeView(db, ProbeFactory.create(db, markedMethod), keyColumns, hotSpotObject, cacheKey, new ExportName("Back traces"), popupGroup, helpHint, false);
    return view;
  }

  /**
   * Uses the caller's columns unchanged and passes no hot-spot object. It asserts that the
   * database has a config, which matches CPU mode.
   */
  public static CallTreeView createCpuDiffBackTraces(SnapshotDatabase db, ProfileMetric[] columns, MethodProbe theProbe) {
    if (db.getConfig() == null) Asserts.fail();

    CallTreeView view = new CallTreeView(db, ProbeFactory.create(db, theProbe), columns, null, "cpu-diff-back-traces",
        new ExportName("Back traces"), ActionGroups.cpuPopupGroup(), CPU_OPTION, false);
    return view;
  }

  /**
   * The database is the value returned by pane.clearFocusTarget(), and the mode is mapped from the
   * view kind by MergedCalleesAction. The tab is titled from the method name, for example "Back
   * traces of run()".
   */
  public final void addBackTracesTab(ViewContext context) {
    TabbedPane pane = context.getRequiredTabbedPane();
    MethodProbe probe = context.getMethod();
    SnapshotDatabase database = pane.clearFocusTarget();
    CostType mergeMode = MergedCalleesAction.toMergeMode(context.getViewKind());
    ItemGroup[] itemGroups = new ItemGroup[]{
        new ItemGroup(null, new BackTracesComponent(this, "Back traces", database, probe, mergeMode))
    };
    // Undo state is saved before the new tab is added, so it records the view as it was before
    // this action.
    UndoManager.saveState(context);
    pane.addTab("Back traces of " + probe.getName() + "()", new SelectorPanel(itemGroups, null, null, mergeMode));
  }

  @Override
  public void performAction(UiContext context) {
    addBackTracesTab((ViewContext) context);
  }
}
