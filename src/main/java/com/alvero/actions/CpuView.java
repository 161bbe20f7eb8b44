/*
 * Builds the CPU section of the profiler as a sidebar of item groups, for either a live connection
 * or a recorded snapshot, and adds CPU views to export lists. buildTree picks the mode by whether
 * the database has a controller. Live mode gets two nodes backed by one CpuPanel. Snapshot mode
 * gets timed views, a call-counting list or recording hints, depending on what was recorded. Both
 * modes end with a telemetry group, and a default item is then chosen by index or, in live mode,
 * from the profiling status. createCallTreeFilters supplies the columns used by the tree, list and
 * hot-spot views.
 */
package com.alvero.actions;

import com.alvero.api.ControllerImpl;
import com.alvero.api.ProfilingModesExt;
import com.alvero.snapshot.ConfigProperties;
import com.alvero.snapshot.ProfileMetric;
import com.alvero.snapshot.SettingsState;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.snapshot.SnapshotSource;
import com.alvero.database.AverageTimeColumn;
import com.alvero.database.InvocationCountColumn;
import com.alvero.database.MethodTimeCalculator;
import com.alvero.database.MethodTimeColumn;
import com.alvero.ui.CostType;
import com.alvero.ui.HelpHint;
import com.alvero.ui.HelpTopics;
import com.alvero.ui.IconCache;
import com.alvero.ui.MarkingMode;
import com.alvero.n.actions.ActionGroup;
import com.alvero.n.actions.ActionGroups;
import com.alvero.n.actions.LabeledActionFactory;
import com.alvero.n.binding.UiContext;
import com.alvero.n.binding.ViewContext;
import com.alvero.deadlock.CpuPanel;
import com.alvero.export.ExportList;
import com.alvero.export.ExportName;
import com.alvero.export.ExportOptions;
import com.alvero.n.sidebar.Item;
import com.alvero.n.sidebar.ItemGroup;
import com.alvero.n.sidebar.NamedItem;
import com.alvero.n.sidebar.RecordingInfo;
import com.alvero.n.sidebar.SelectorPanel;
import com.alvero.calltree.CallTreeView2;
import com.alvero.calltree.MethodListPanel;
import com.alvero.views.AbstractView;
import com.alvero.views.BackTracesWithFilterView;
import com.alvero.views.CalleesListView;
import com.alvero.views.MergedCalleesView;
import com.alvero.util.Asserts;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JComponent;

public final class CpuView extends OpenAction {

  public static final String NAME = "CPU";
  public static final Icon ICON = IconCache.loadIcon("/cpu.png");
  static final CostType CATEGORY = CostType.CPU;
  private static final String NO_MATCHES = "No methods to show";
  private static final String NO_MATCH_MESSAGE = "No methods match the specified pattern";
  public static final String JAVA_EE_NAME = "Java EE statistics";
  private static final String CPU_PROFILING_TITLE = "CPU profiling";
  /**
   * Read once, when the class loads, from the configuration property, with false as the default.
   * Call-tree views pass it as their own-time flag, while the method lists always pass true.
   */
  static final boolean OWN_TIME_COLUMN = ConfigProperties.getBoolean("yk.own.time.column", false);

  public CpuView() {
    super(true);
  }

  @Override
  @NotNull
  protected final JComponent createComponent(@NotNull SnapshotDatabase providerEx, SettingsState o, int defaultChild) {
    SelectorPanel panel = buildTree(providerEx, defaultChild, o, null);

    SettingsState.attachSettings(panel, o);

    return panel;
  }

  @NotNull
  public static SelectorPanel buildTree(@NotNull SnapshotDatabase prov, int defaultChild, SettingsState o, LabeledActionFactory f) {
    ArrayList groups = new ArrayList();

    // True when the database has a controller; this one flag chooses the live layout at every
    // later branch.
    boolean vanillaHprof = prov.getController() != null;

    if (vanillaHprof) {
      if (o != null) {
        Asserts.fail();
      }
      if (f == null) {
        Asserts.fail();
      }
    } else if (f != null) {
      Asserts.fail();
    }

    // One CpuPanel backs the live call-tree node, the live method-list node and the telemetry
    // node, and it is attached to the finished sidebar at the end.
    CpuPanel r = new CpuPanel(prov, f);

    CallTreeNode livecpuCallTree = null;
    MethodListNode livecpuMethodList = null;
    if (vanillaHprof) {
      livecpuCallTree = new CallTreeNode("Call tree – All threads together", r);
      livecpuMethodList = new MethodListNode("Method list", r);

      ArrayList items = new ArrayList();
      items.add(livecpuCallTree);
      items.add(livecpuMethodList);

      groups.add(new CpuTreeGroup(CPU_PROFILING_TITLE, (Item[])items.toArray(new Item[0]), prov));
    } else {
      // A non-null calculator leads to the full set of timed views. Otherwise the recorded call
      // counts decide between the call-counting list and plain recording hints.
      MethodTimeCalculator mtdata = SettingsState.resolveSettings(prov.getConfig(), o);
      if (mtdata != null) {
        ArrayList items = new ArrayList();
        SnapshotSource ds = new SnapshotSource(prov, mtdata);
        // This one list of three sub-views is passed to all four nodes below, so they all draw on
        // the same view instances.
        List subViews = Arrays.asList(new AbstractView[]{
          new BackTracesWithFilterView(ds, null, CATEGORY),

          new CalleesListView(mtdata.getTree(), CATEGORY, createCallTreeFilters(mtdata, true, true), null, "cpu-callees-list",
                              NO_MATCH_MESSAGE, ActionGroups.cpuPopupGroup(),
                              new HelpHint(HelpTopics.cpuCalleesListView, "Callees list: find out which methods were called from certain methods")),

          new MergedCalleesView(ds, null, CATEGORY)});

        items.add(new AllThreadsCallTreeNode("Call tree – All threads together", prov, mtdata, subViews));
        items.add(new ByThreadCallTreeNode("Call tree – By thread", prov, mtdata, subViews));
        items.add(new HotSpotsNode("Hot spots", prov, mtdata, subViews));
        items.add(new CpuMethodListNode("Method list", prov, mtdata, subViews));

        final boolean tracingMode = mtdata.getTree().hasTracingData();
        groups.add(new ItemGroup(CPU_PROFILING_TITLE + " – " + (tracingMode ? "Tracing" : "Sampling"), (Item[])items.toArray(new Item[0])));

        groups.add(buildJavaEeStats(prov, mtdata));
      } else if (prov.callCounts.hasData()) {
        // Java EE statistics cannot come from call counting, so that group only shows a notice.
        groups.add(new ItemGroup(CPU_PROFILING_TITLE + "–Call counting", new CallCountingNode("Method list", prov)));
        groups.add(new ItemGroup(JAVA_EE_NAME, new RecordingInfo("Not recorded in call counting", HelpTopics.cpuHighLevel)));
      } else {
        groups.add(new ItemGroup(CPU_PROFILING_TITLE, RecordingInfo.create(prov, HelpTopics.cpuProfiling)));
        groups.add(new ItemGroup(JAVA_EE_NAME, RecordingInfo.create(prov, HelpTopics.cpuHighLevel)));
      }
    }

    // The untitled telemetry group is added after every other group, so it is always the last one.
    CpuTelemetryNode defaultItem;
    {
      defaultItem = new CpuTelemetryNode("CPU usage telemetry", r);
      groups.add(new ItemGroup(null, defaultItem));
    }

    NamedItem defaultChildNode = null;
    // With timed snapshot data the indices run 0 to 3 for the four CPU nodes, 4 to 6 for Database,
    // JSPs and Servlets and JNDI, and 7 for telemetry, so defaultChild 7 selects the telemetry
    // node. Only NamedItem entries advance n, and an index past the end leaves defaultChildNode
    // null.
    if (defaultChild != -1) {
      int n = 0;
      L:
      for (Iterator iter = groups.iterator(); iter.hasNext();) {
        ItemGroup g = (ItemGroup)iter.next();
        for (Iterator iterator = Arrays.asList(g.items).iterator(); iterator.hasNext();) {
          Item item = (Item)iterator.next();
          if (item instanceof NamedItem) {
            NamedItem namedItem = (NamedItem)item;
            if (n == defaultChild) {
              defaultChildNode = namedItem;
              break L;
            }
            n++;
          }
        }
      }
    }

    // Without a matching index, live mode picks the default from the cached status: call counting
    // opens the method list, CPU profiling or a set 0x8000 bit opens the call tree, and anything
    // else opens telemetry. Snapshot mode leaves the choice null.
    if (vanillaHprof && defaultChildNode == null) {
      ControllerImpl controller = prov.getController();
      if (controller == null) {
        Asserts.fail();
      }
      long status = controller.getStatusCached();

      if (ProfilingModesExt.isCpuCallCounting(status)) {
        defaultChildNode = livecpuMethodList;
      } else if (ProfilingModesExt.isCpuProfiling(status) || (status & 0x8000L) != 0) {
        defaultChildNode = livecpuCallTree;
      } else {
        defaultChildNode = defaultItem;
      }
    }

    final SelectorPanel panel =
          new SelectorPanel((ItemGroup[])groups.toArray(new ItemGroup[0]), null, defaultChildNode, CATEGORY);

    // The two live nodes are registered against this panel, and the CpuPanel is attached to it,
    // only after the panel has been built, because both calls take the panel.
    if (vanillaHprof) {
      ValuePair.REGISTRY.put(panel, new ValuePair(livecpuCallTree, livecpuMethodList));
      r.attach(prov, panel);
    }
    return panel;
  }

  /**
   * Groups the three Java EE nodes, each built on the same calculator with its own data source
   * type.
   */
  private static ItemGroup buildJavaEeStats(@NotNull SnapshotDatabase prov, MethodTimeCalculator mtdata) {
    ArrayList result = new ArrayList();

    result.add(new DatabaseNode("Database", prov, mtdata));
    result.add(new WebNode("JSPs and Servlets", prov, mtdata));
    result.add(new JndiNode("JNDI", prov, mtdata));

    return new ItemGroup(JAVA_EE_NAME, (Item[])result.toArray(new Item[0]));
  }

  /**
   * Columns come out in a fixed order: time, then average time, own time and invocation count when
   * each is enabled. Average time and invocation count need tracing data, while own time needs
   * only its flag. For sampling data with both flags true the result is time and own time; for
   * tracing data it is time, average, own time and count.
   */
  static ProfileMetric[] createCallTreeFilters(MethodTimeCalculator calculator, boolean avgTimeColumn, boolean ownTimeColumn) {
    ArrayList filters = new ArrayList();

    MethodTimeColumn mainColumn = new MethodTimeColumn(calculator);
    filters.add(mainColumn);
    mainColumn.filter = calculator.filter;

    boolean espEnabled = calculator.getTree().hasTracingData();

    // Built even when it is not added, because the average column is made from it together with
    // the main column.
    InvocationCountColumn callCountColumn = new InvocationCountColumn(calculator);

    if (avgTimeColumn) {
      if (espEnabled) {
        AverageTimeColumn averageTimeColumn = new AverageTimeColumn(mainColumn, callCountColumn);
        filters.add(averageTimeColumn);
      }
    }

    if (ownTimeColumn) {
      filters.add(mainColumn.createOwnTimeColumn());
    }

    if (espEnabled) {
      filters.add(callCountColumn);
    }

    return (ProfileMetric[])filters.toArray(ProfileMetric.NONE);
  }

  @Override
  @NotNull
  protected final String getTitle() {
    return NAME;
  }

  @Override
  protected Icon getIcon() {
    return ICON;
  }

  /**
   * Enabled only while the current tab has a record set.
   */
  public final void updateEnabled(@NotNull ViewContext context) {
    setEnabled(context.getRecordSetFromTab() != null);
  }

  /**
   * Adds CPU views to an export list as the export options allow: a method list, then the
   * all-threads and by-thread call trees. All of them share one newly created action group and
   * adaptive tracing marking.
   */
  public static void addCpuTabs(MethodTimeCalculator calculator, ExportList list) {
    SnapshotDatabase calltree = calculator.getTree();

    MarkingMode markingMode = MarkingMode.MARK_ADAPTIVE_TRACING;

    ActionGroup actionGroup = new ActionGroup<>();

    if (ExportOptions.isCpuMethodList()) {
      MethodListPanel view =
            new MethodListPanel(calltree, CATEGORY, CpuView.createCallTreeFilters(calculator, true, true), null, "cpu-method-list", new ExportName("Method list (CPU)"),
                                              actionGroup, MethodListPanel.TITLE, CpuView.NO_MATCH_MESSAGE,
                                              false);

      list.add(view.getContext(), markingMode);
    }

    if (ExportOptions.isCpuCallTree()) {
      ExportName exportName = new ExportName("Call tree (all threads together)");
      // Call-tree export names are marked visible; the method list keeps its name as constructed.
      exportName.visible = true;
      CallTreeView2 view =
            new CallTreeView2(calltree, true, CpuView.createCallTreeFilters(calculator, true, OWN_TIME_COLUMN), null, "cpu-call-tree-1", exportName,
                                          actionGroup, CallTreeView2.CALL_TREE, CpuView.NO_MATCHES, false, CATEGORY);
      list.add(view.getContext(), markingMode);
    }

    // Both call trees depend on the same option, so they are exported together or not at all.
    if (ExportOptions.isCpuCallTree()) {
      ExportName exportName = new ExportName("Call tree (by thread)");
      exportName.visible = true;

      CallTreeView2 view =
            new CallTreeView2(calltree, false, CpuView.createCallTreeFilters(calculator, true, OWN_TIME_COLUMN), null, "cpu-call-tree-2", exportName,
                                          actionGroup, CallTreeView2.CALL_TREE, CpuView.NO_MATCHES, false, CATEGORY);
      list.add(view.getContext(), markingMode);
    }
  }

    @Override
    public void updateEnabled(@NotNull UiContext context) {
        updateEnabled((ViewContext) context);
    }
}
