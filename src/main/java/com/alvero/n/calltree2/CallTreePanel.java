/*
 * Shows the events of one snapshot table in a tree table, either one row per event or merged into
 * aggregated rows keyed by the configured grouping columns. It nests a child panel in a tab for
 * each table whose parent column points at this one. Selection flows down: propagateSelection
 * gives each child the master's selected row, and the child's NodeFilter keeps only events under
 * that row. All rebuilds go through refresh, which defers work while the panel is hidden and then
 * retitles the enclosing tab or panel stack. The static helpers compute and format cell values.
 */
package com.alvero.n.calltree2;

import com.alvero.util.collections.ChainedHashMap;
import com.alvero.util.collections.CountingMap;
import com.alvero.actions.CopyTableAction;
import com.alvero.snapshot.AggregateNode;
import com.alvero.snapshot.AggregateTimeColumn;
import com.alvero.snapshot.Aggregator;
import com.alvero.snapshot.BitSetCursor;
import com.alvero.snapshot.EventColumn;
import com.alvero.snapshot.EventFilter;
import com.alvero.snapshot.EventRef;
import com.alvero.snapshot.EventTable;
import com.alvero.snapshot.ForeignKeyColumn;
import com.alvero.snapshot.LifeTimeProbe;
import com.alvero.snapshot.MethodProbe;
import com.alvero.snapshot.MultiRangeFilter;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.snapshot.StringValue2;
import com.alvero.snapshot.WallTimeMetric;
import com.alvero.ui.Anchor;
import com.alvero.ui.FilterManager;
import com.alvero.ui.Fill;
import com.alvero.ui.Hyperlink;
import com.alvero.ui.LayoutConstraints;
import com.alvero.ui.PopupMenus;
import com.alvero.ui.SplitPane;
import com.alvero.ui.Orientation;
import com.alvero.ui.TabPane;
import com.alvero.ui.SwingUtil;
import com.alvero.ui.SwingUtils;
import com.alvero.n.actions.ActionGroup;
import com.alvero.n.actions.ActionUtils;
import com.alvero.n.actions.SeparatorAction;
import com.alvero.export.ExportName;
import com.alvero.deadlock.Formats;
import com.alvero.treetable.ColumnDefinition;
import com.alvero.treetable.TableScrollPane;
import com.alvero.treetable.TreeTable;
import com.alvero.report.UsageStatistics;
import com.alvero.util.Asserts;
import com.alvero.util.ObjectRef;
import com.alvero.util.StringUtils;
import com.alvero.util.UnexpectedValueException;

import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;

public final class CallTreePanel extends JPanel {

  /**
   * Same -1 that computeValue returns for an excluded cell.
   */
  static final long NO_VALUE = -1L;

  final SnapshotDatabase snapshot;
  /**
   * Master table of a detail panel; null for a top-level panel, in which case NodeFilter lets
   * every event through.
   */
  final EventTable parentNode;
  final TreeTable<Row> treeTable;
  private final TableColumn2 columnFactory;

  /**
   * Set when a rebuild was requested while the panel was hidden, and cleared only by a rebuild
   * done while showing; while it is set, getTitle returns the bare table name.
   */
  private boolean needsRefresh = false;
  /**
   * Top-level tree rows: one SingleRow per event without grouping, or one AggregatedRow per
   * distinct grouping key.
   */
  final ArrayList<Row> rows = new ArrayList<>(1);
  final ColumnSelection columnConfig;
  /**
   * Null for the top-level panel; setSelectedNode asserts it is set, and rebuildRows leaves a
   * child panel empty until its master has a selection.
   */
  private final CallTreePanel parentPanel;
  /**
   * Row selected in the parent panel, read by NodeFilter to decide which events belong here.
   */
  Row selectedNode;
  final EventTable node;
  /**
   * Index of each column in the tree table's column definitions, filled by addColumn and walked by
   * updateColumnVisibility.
   */
  private final java.util.HashMap<EventColumn, Integer> columnIndices;
  final EventFilter viewFilter;
  /**
   * Slot number per column, assigned in order by NodeCollector; the slots index the long[]
   * grouping key of each event.
   */
  final CountingMap<EventColumn> columnSet;
  /**
   * Number of slots taken by the grouping columns alone, set before the aggregate and data columns
   * are numbered.
   */
  int columnCount;
  final EventsPanel window;
  private final TabPane tabs;
  private final Hyperlink collapseAllButton;
  private final Hyperlink expandAllButton;
  /**
   * Events accepted by the last rebuild; -1 marks a count left stale by a refresh deferred while
   * hidden.
   */
  private int rowCount;

  /**
   * A null window, snapshot or node throws IllegalArgumentException; a null parentPanel,
   * parentNode, viewFilter or columnSets is handled in the code below.
   */
  public CallTreePanel(EventsPanel window, CallTreePanel parentPanel, SnapshotDatabase snapshot, EventTable node, EventTable parentNode, EventFilter viewFilter, HashMap<EventTable, ColumnSelection> columnSets) {
    super(new GridBagLayout());
    if (window == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");
    if (snapshot == null)
      throw new IllegalArgumentException("Parameter 3 must not be null");
    if (node == null)
      throw new IllegalArgumentException("Parameter 4 must not be null");
    UsageStatistics.tagByOwnClass(this);
    this.window = window;
    this.parentPanel = parentPanel;
    this.viewFilter = viewFilter;
    this.snapshot = snapshot;
    this.parentNode = parentNode;
    this.columnIndices = new HashMap<>();
    this.columnSet = new CountingMap<>();
    this.node = node;
    this.columnConfig = new ColumnSelection();
    // A column selection stored for this table in columnSets is copied, so every panel starts from
    // its own instance.
    ColumnSelection preset = columnSets != null? columnSets.get(this.node) : null;
    if (preset != null) {
      this.columnConfig.copyFrom(preset);
    }
    else {
      // Default selection: every table column except the end-time column, each column's derived
      // columns, the aggregator's columns for this table, and the child index, counter and info
      // columns when they exist.
      Aggregator aggregator = this.snapshot.getAggregator(viewFilter);
      for (EventColumn e : this.node.getColumns()) {
        if (e != this.node.endTimeColumn) {
          this.columnConfig.addShown(e.name);
        }
        for (AggregateNode derivedColumn : aggregator.getDerivedColumns(e)) {
          this.columnConfig.addShown(derivedColumn.name);
        }
      }
      for (EventColumn eventColumn : aggregator.getColumns(this.node)) {
        this.columnConfig.addShown(eventColumn.name);
      }
      if (this.node.childIndex != null) {
        this.columnConfig.addShown(this.node.childIndex.name);
      }
      AggregateTimeColumn aggregateTimeColumn = aggregator.getCounter(this.node);
      if (aggregateTimeColumn != null) {
        this.columnConfig.addShown(aggregateTimeColumn.name);
      }
      LifeTimeProbe info = aggregator.getInfo(this.node);
      if (info != null) {
        this.columnConfig.addShown(info.name);
      }
    }
    // Only a confirmed dialog changes anything: the selection is applied, column visibility is
    // updated, and the rows are rebuilt.
    add(new Hyperlink("Configure columns and grouping...", actionEvent -> {
      Aggregator aggregator = this.snapshot.getAggregator(this.viewFilter);
      ColumnVisibilityPanel columnVisibilityPanel = new ColumnVisibilityPanel(this.node, aggregator, this.columnConfig);
      if (!columnVisibilityPanel.prompt("Configure Columns and Grouping").isConfirmed()) return;
      columnVisibilityPanel.applySelection(this.columnConfig);
      updateColumnVisibility();
      refresh(true);
    }), new LayoutConstraints(0, 0, 1, 1, 0, 0, Anchor.WEST, Fill.NONE, new Insets(5, 5, 5, 10)));
    this.expandAllButton = new Hyperlink("Expand all", new ExpandAllListener(this));
    this.add(this.expandAllButton, new LayoutConstraints(1, 0, 1, 1, 0, 0, Anchor.WEST, Fill.NONE, new Insets(5, 5, 5, 10)));
    this.collapseAllButton = new Hyperlink("Collapse all", new CollapseAllListener(this));
    this.add(this.collapseAllButton, new LayoutConstraints(2, 0, 1, 1, 0, 0, Anchor.WEST, Fill.NONE, new Insets(5, 5, 5, 10)));
    // An empty label with horizontal weight 1 absorbs the spare width, so the three links stay
    // packed to the left.
    this.add(new JLabel(), new LayoutConstraints(3, 0, 1, 1, 1, 0, Anchor.WEST, Fill.NONE));
    // tables whose parent column refers to this table are shown as detail tabs
    ArrayList<EventTable> detailTables = new ArrayList<>();
    for (EventTable table : snapshot.getTables()) {
      if (table == this.node) continue;
      ForeignKeyColumn column = table.getParentColumn();
      // Tables without a parent column, or whose parent column refers to some other table, are not
      // detail tables of this one.
      if (column == null || column.getMasterTableId() != this.node.tableId) continue;
      detailTables.add(table);
    }
    this.columnFactory = new TableColumn2(this, this.node);
    // The row model reads this panel's rows; the last argument names the table for export.
    treeTable = new TreeTable<>(new RowModel(this), null, "No events to show", ExportName.tableId(node.getFullName()));
    treeTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    ActionGroup actionGroup = new ActionGroup<>();
    actionGroup.addAction(new SeparatorAction("View in"));
    actionGroup.addAction(new ViewInTimelineAction2(this));
    actionGroup.addAction(new ViewInCallTreeAction(this));
    actionGroup.addAction(new EventProvider(this, snapshot));
    actionGroup.addAction(ActionGroup.SEPARATOR);
    actionGroup.addAction(columnFactory.createNavigator(treeTable, snapshot));
    actionGroup.addAction(ActionGroup.SEPARATOR);
    actionGroup.addAction(new CallTreeSource(this, true));
    actionGroup.addAction(new CallTreeSource(this, false));
    actionGroup.addAction(ActionGroup.SEPARATOR);
    actionGroup.addAction(new RespectThreadsCpuAction(this));
    actionGroup.addAction(new AllThreadsCpuAction(this));
    actionGroup.addAction(ActionGroup.SEPARATOR);
    actionGroup.addAction(ActionUtils.createAction(CopyTableAction.class));
    PopupMenus.setPopupMenu(this.treeTable, actionGroup);
    // Applies the current column configuration to whatever columns columnIndices already holds.
    this.updateColumnVisibility();
    Object content;
    if (!detailTables.isEmpty()) {
      SplitPane splitPane = new SplitPane(Orientation.TOP_AND_BOTTOM);
      splitPane.setFirstComponent(new TableScrollPane(this.treeTable));
      this.tabs = new ThreadTabbedPane(this);
      // The tabs follow TableSelectionPanel.ROW_ORDER, not the order that getTables returns.
      detailTables.sort(TableSelectionPanel.ROW_ORDER);
      for (EventTable eventTable : detailTables) {
        // Each child takes this panel as its parent and this table as its master, and shares the
        // window, view filter and columnSets, so detail tables of detail tables nest the same way.
        CallTreePanel child = new CallTreePanel(window, this, snapshot, eventTable, this.node, this.viewFilter, columnSets);
        this.tabs.addTab(child.getTitle(), null, child);
      }
      splitPane.setSecondComponent(this.tabs);
      content = splitPane;
    }
    else {
      this.tabs = null;
      content = new TableScrollPane(this.treeTable);
    }
    // The content spans all four header cells and takes every bit of extra space in both
    // directions.
    this.add((JComponent)content, new LayoutConstraints(0, 1, 4, 1, 1.0, 1.0, Anchor.CENTER, Fill.BOTH));
    // Hooks up selection propagation, refresh on snapshot updates and refresh on show; these
    // instances are not stored in fields.
    new SelectionSyncAdapter(this, this.treeTable);
    new RefreshOnUpdate(this, snapshot, this);
    new RefreshOnShow(this, this);
  }

  /**
   * Returns the table name, then "(n)", where n is the number of events visible under the view
   * filter, or "(shown/n)" when the table has a parent table. For example, 12 accepted events out
   * of 340 give "(12/340)" before number formatting. While a refresh is pending, only the name is
   * returned.
   */
  public String getTitle() {
    StringBuilder sb = new StringBuilder();
    sb.append(this.node.getName());
    if (this.needsRefresh) {
      String string = sb.toString();
      if (string != null) {
        return string;
      }
    } else {
      // A cleared refresh flag means a rebuild has set rowCount, so a negative count here is an
      // inconsistency.
      if (this.rowCount < 0) {
        Asserts.fail();
      }
      sb.append(" (");
      if (this.node.getParentTable() != null) {
        sb.append(Formats.formatValue(this.rowCount));
        sb.append('/');
      }
      // With no view filter the total is the table's child count; otherwise it is the filter's
      // count for this table.
      int viewAllCount = this.viewFilter == null ? this.node.getChildCount() : this.viewFilter.countFor(this.node);
      sb.append(Formats.formatValue(viewAllCount));
      sb.append(")");
      String string = sb.toString();
      if (string != null) {
        return string;
      }
    }
    throw new IllegalStateException("Method must not return null");
  }

  /**
   * A column is visible when the configuration shows it; aggregate columns are also hidden unless
   * hasIntersection is true.
   */
  private void updateColumnVisibility() {
    for (Map.Entry<EventColumn, Integer> entry : this.columnIndices.entrySet()) {
      EventColumn column = entry.getKey();
      int index = entry.getValue();
      this.treeTable.setColumnVisible(index, this.columnConfig.isShown(column.name) && (this.columnConfig.hasIntersection() || !(column instanceof AggregateNode)));
    }
  }

  /**
   * Hands whatever getSingleSelected returns to every detail tab, and each tab rebuilds its rows
   * for that row; a panel without tabs does nothing.
   */
  final void propagateSelection() {
    if (this.tabs == null) return;
    Row selection = this.treeTable.getSingleSelected();
    int count = this.tabs.getTabCount();
    for (int i = 0; i < count; ++i) {
      CallTreePanel panel = (CallTreePanel)this.tabs.getComponentAt(i);
      panel.setSelectedNode(selection);
    }
  }

  /**
   * Only detail panels receive a master selection; a top-level panel reaching here fails the
   * assertion.
   */
  private void setSelectedNode(Row selection) {
    if (this.parentPanel == null) {
      Asserts.fail();
    }
    this.selectedNode = selection;
    this.refresh(true);
  }

  /**
   * needsRebuild is ORed into the pending flag, so refresh(false) only completes a rebuild
   * requested earlier. A hidden panel defers the work and marks rowCount as stale. Either way, the
   * title is pushed to any enclosing TabPane or LabeledPanelStack.
   */
  void refresh(boolean needsRebuild) {
    this.needsRefresh |= needsRebuild;
    if (!this.needsRefresh) {
      return;
    }
    // rows are only rebuilt while the panel is visible
    if (this.isShowing()) {
      this.rebuildRows();
      this.treeTable.refreshTree();
      this.needsRefresh = false;
      if (this.rowCount < 0) {
        Asserts.fail();
      }
    } else {
      // A stale count makes getTitle drop the counts until the deferred rebuild runs.
      this.rowCount = -1;
    }
    // Only the tab that holds this panel is retitled; the search stops at the first match.
    TabPane tabPane = SwingUtil.getAncestor(TabPane.class, this);
    if (tabPane != null) {
      for (int i = 0; i < tabPane.getTabCount(); ++i) {
        if (tabPane.getComponentAt(i) != this) continue;
        tabPane.setTitleAt(i, this.getTitle());
        break;
      }
    }
    LabeledPanelStack labeledPanelStack = SwingUtil.getAncestor(LabeledPanelStack.class, this);
    if (labeledPanelStack != null) {
      for (int i = 0; i < labeledPanelStack.getPanelCount(); ++i) {
        if (labeledPanelStack.getPanelComponent(i) != this) continue;
        labeledPanelStack.setLabel(i, this.getTitle());
        break;
      }
    }
  }

  /**
   * Cell value of an event in this panel's table, with the same exclusion rule as computeValue.
   */
  long valueAt(int eventIndex, EventColumn column) {
    return CallTreePanel.computeValue(eventIndex, column, this.node);
  }

  /**
   * Returns -1 for an end-time or wall-time cell of an event with no end, getMasterRowSize for a
   * foreign-key column, and the raw column value otherwise.
   */
  public static long computeValue(int index, EventColumn column, EventTable node) {
    if (CallTreePanel.isExcluded(index, column, node)) {
      return -1;
    }
    if (column instanceof ForeignKeyColumn) {
      return ((ForeignKeyColumn)column).getMasterRowSize(index);
    }
    return column.getValue(index);
  }

  /**
   * Refills rows and rowCount from the snapshot cursor for this table and view filter, keeping
   * only the events NodeFilter accepts. Without grouping, each event becomes a SingleRow; with
   * grouping, events are keyed by their grouping-column values and merged into AggregatedRows. A
   * detail panel with no master selection ends up empty.
   */
  private void rebuildRows() {
    // The expand and collapse links are shown only while grouping is on.
    this.expandAllButton.setVisible(this.columnConfig.hasIntersection());
    this.collapseAllButton.setVisible(this.columnConfig.hasIntersection());
    this.rows.clear();
    this.rowCount = 0;
    if (this.parentPanel != null && this.selectedNode == null) {
      return;
    }
    NodeFilter parentFilter = new NodeFilter(this);
    if (this.columnConfig.hasIntersection()) {
      // Slots are renumbered on each rebuild with the grouping columns first, so the key layout
      // always follows the current configuration.
      this.columnSet.clear();
      NodeCollector nodeCollector = new NodeCollector(this);
      for (String columnName : this.columnConfig.getIntersection()) {
        nodeCollector.addColumn(this.node.findColumn(columnName));
      }
      // Each key array has a slot for every numbered column, but only the grouping slots are
      // filled below, so the later slots stay 0 and never split a group.
      this.columnCount = this.columnSet.size();
      Aggregator aggregator = this.snapshot.getAggregator(this.viewFilter);
      for (AggregateNode aggregateNode : aggregator.getColumns(this.node)) {
        nodeCollector.addColumn(aggregateNode);
      }
      for (EventColumn column : this.node.getDataColumns()) {
        if (column.isEnabled()) {
          nodeCollector.addColumn(column);
        }
        for (AggregateNode derivedColumn : aggregator.getDerivedColumns(column)) {
          nodeCollector.addColumn(derivedColumn);
        }
      }
      nodeCollector.addColumn(this.node.childIndex);
      nodeCollector.addColumn(aggregator.getCounter(this.node));
      // events with equal grouping values share one aggregated row
      ChainedHashMap<long[], AggregatedRow> entityMap = new ChainedHashMap<long[], AggregatedRow>(new LongArrayHashing(this));
      BitSetCursor cursor = this.snapshot.cursorFor(this.node, this.viewFilter);
      while (cursor.hasNext()) {
        int index = cursor.next();
        if (!parentFilter.accepts(index)) continue;
        // For example, two events whose grouping values are 7 and 42 both produce the key {7, 42,
        // 0, ...}; the map compares keys through LongArrayHashing, so the second event joins the
        // first one's row.
        long[] values = new long[this.columnSet.size()];
        for (String name : this.columnConfig.getIntersection()) {
          EventColumn column = this.node.findColumn(name);
          // An excluded cell (an event with no end) contributes -1, so all such events share a
          // group value.
          values[this.columnSet.get(column)] = this.valueAt(index, column);
        }
        AggregatedRow node = entityMap.get(values);
        if (node == null) {
          node = new AggregatedRow(values);
          entityMap.put(values, node);
          // Rows keep the order in which each key is first met.
          this.rows.add(node);
        }
        node.accumulate(index, this);
        // rowCount counts events, not rows, so with grouping it can exceed rows.size().
        ++this.rowCount;
      }
    } else {
      BitSetCursor cursor = this.snapshot.cursorFor(this.node, this.viewFilter);
      while (cursor.hasNext()) {
        int index = cursor.next();
        if (!parentFilter.accepts(index)) continue;
        this.rows.add(new SingleRow(index));
        ++this.rowCount;
      }
    }
  }

  /**
   * Looks for the SingleRow of an event among the top-level rows and among the children of
   * aggregated rows, then selects it and scrolls it into view. If the event is not found, the
   * selection is left unchanged.
   */
  private void selectRow(int eventIndex) {
    if (this.rows.isEmpty()) {
      // refresh(true) rebuilds only while the panel is showing, so a hidden panel still has no
      // rows and nothing is selected.
      this.refresh(true);
    }
    SingleRow row = null;
    for (Row node : this.rows) {
      if (node instanceof AggregatedRow) {
        Row[] children = this.treeTable.getDataModel().getChildren(node);
        for (Row node2 : children) {
          SingleRow singleRow = (SingleRow)node2;
          if (singleRow.row != eventIndex) continue;
          row = singleRow;
          break;
        }
        continue;
      }
      SingleRow singleRow = (SingleRow)node;
      if (singleRow.row != eventIndex) continue;
      row = singleRow;
      break;
    }
    if (row == null) {
      return;
    }
    this.treeTable.selectValue(row);
    SwingUtils.ensureLeadRowVisible(this.treeTable);
  }

  /**
   * nodeStack maps tables to event indices. This panel selects its own event and pushes the
   * selection to its tabs, then brings forward the tab of the first table in nodeStack that has a
   * tab here, and recurses into that tab. Focus goes to the deepest panel reached, and only when
   * restoreFocus is set. A panel whose table is not in nodeStack does nothing.
   */
  public void selectNode(CountingMap<EventTable> nodeStack, boolean restoreFocus) {
    if (!nodeStack.containsKey(this.node)) {
      return;
    }
    this.selectRow(nodeStack.get(this.node));
    this.propagateSelection();
    ObjectRef<CallTreePanel> child = new ObjectRef<>();
    if (this.tabs != null) {
      // Returning false stops the iteration at the first key that has a matching tab.
      nodeStack.forEachKey(eventTable -> {
        CallTreePanel tab2 = this.findTab((EventTable)eventTable);
        if (tab2 != null) {
          child.setValue(tab2);
          return false;
        }
        return true;
      });
    }
    CallTreePanel tab = child.getValue();
    if (tab != null) {
      if (this.tabs == null) {
        Asserts.fail();
      }
      this.tabs.setSelectedComponent(tab);
      tab.selectNode(nodeStack, restoreFocus);
    } else if (restoreFocus) {
      this.treeTable.requestFocus();
    }
  }

  /**
   * Descends through the first detail tab whose table is in tables, recursing before bringing that
   * tab to the front. It stops when this panel's table is not in the set or there are no tabs. No
   * rows are selected.
   */
  public void selectNodes(HashSet<EventTable> tables) {
    if (tables == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (!tables.contains(this.node)) {
      return;
    }
    if (this.tabs == null) {
      return;
    }
    for (EventTable table : tables) {
      CallTreePanel tab = this.findTab(table);
      if (tab == null) continue;
      tab.selectNodes(tables);
      this.tabs.setSelectedComponent(tab);
      break;
    }
  }

  /**
   * Linear search by table equality; the assertion requires this panel to have tabs.
   */
  private CallTreePanel findTab(EventTable node) {
    if (this.tabs == null) {
      Asserts.fail();
    }
    int count = this.tabs.getTabCount();
    for (int i = 0; i < count; ++i) {
      CallTreePanel tab = (CallTreePanel)this.tabs.getComponentAt(i);
      if (!tab.node.equals(node)) continue;
      return tab;
    }
    return null;
  }

  /**
   * Turns a cell value, passed as eventIndex, into text according to the column. On the frame
   * column, -2 renders as empty and other values are method ids. On the thread column, values are
   * thread indices. Summable columns are read as string ids and sanitized, and StringValue2
   * columns are mapped to platform type names or "<unknown N>"; for both, ids of 0 or less render
   * as empty. Any other column throws UnexpectedValueException, and a null from mapTypeName ends
   * in IllegalStateException.
   */
  public static String formatValue(long eventIndex, EventColumn column, EventTable table) {
    EventTable s = table;
    SnapshotDatabase snapshot = s.store;
    if (column == s.frameColumn) {
      int methodId = (int)eventIndex;
      if (methodId == -2) {
        String string = "";
        if (string != null) {
          return string;
        }
      } else {
        String string = CallTreePanel.formatMethodName(snapshot, methodId, true, false);
        if (string != null) {
          return string;
        }
      }
    } else if (column == s.threadColumn) {
      String string = CallTreePanel.formatId(snapshot, (int)eventIndex);
      if (string != null) {
        return string;
      }
    } else if (column.isSummable()) {
      int stringId = (int)eventIndex;
      String string = stringId > 0 ? StringUtils.sanitize(snapshot.getStringById(stringId)) : "";
      if (string != null) {
        return string;
      }
    } else {
      if (!(column instanceof StringValue2)) throw new UnexpectedValueException(column);
      int stringId = (int)eventIndex;
      if (stringId > 0) {
        String javaStringName = snapshot.getStringById(stringId);
        if (javaStringName == null) {
          String string = "<unknown " + stringId + ">";
          if (string != null) return string;
        } else {
          String display = snapshot.getPlatformInfo().mapTypeName(javaStringName);
          if (display != null) return display;
        }
      } else {
        String string = "";
        if (string != null) {
          return string;
        }
      }
    }
    throw new IllegalStateException("Method must not return null");
  }

  /**
   * -1 renders as "<Not closed>", -2 as empty text, and any other index through the snapshot's
   * thread name lookup.
   */
  public static String formatId(SnapshotDatabase snapshot, int index) {
    if (snapshot == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (index == -1) {
      return "<Not closed>";
    }
    if (index == -2) {
      return "";
    }
    return snapshot.getThreadName(index);
  }

  /**
   * 0 renders as "-" and -1 as "<Not closed>"; every other index is resolved by buildMethodName.
   */
  public static String formatMethodName(SnapshotDatabase snapshot, int frameIndex, boolean skipFiltered, boolean full) {
    if (snapshot == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (frameIndex == 0) {
      String string = "-";
      if (string != null) {
        return string;
      }
    } else if (frameIndex == -1) {
      String string = "<Not closed>";
      if (string != null) {
        return string;
      }
    } else {
      String string = CallTreePanel.buildMethodName(snapshot, frameIndex, skipFiltered, full);
      if (string != null) {
        return string;
      }
    }
    throw new IllegalStateException("Method must not return null");
  }

  /**
   * With skipFiltered, a frame is named after its nearest unmarked ancestor. For example, with
   * parents 5→3→1→0 and frames 5 and 3 marked, the walk ends at 1. If 1 were also marked, it would
   * still end there, because its parent is 0. With full, the name has the qualified class, method
   * and signature; otherwise it is the simple class name and the method.
   */
  private static String buildMethodName(SnapshotDatabase snapshot, int frameIndex, boolean skipFiltered, boolean full) {
    if (snapshot == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    EventRef filteredMethods = FilterManager.getInstance().getFilterMarks(snapshot);
    int methodStartFrame = frameIndex;
    int frame = methodStartFrame;
    if (skipFiltered) {
      // walk up past filtered frames, stopping before the root
      while (filteredMethods.isMarked(frame)) {
        int parent = snapshot.getFrameParent(frame);
        if (parent == 0) break;
        frame = parent;
      }
    }
    MethodProbe method = snapshot.getMethod(frame);
    if (full) {
      String string = method.getDeclaringClass().getName() + "." + method.getMethodName() + method.getSignature().getName();
      if (string != null) {
        return string;
      }
    } else {
      String string = method.getDeclaringClass().getSimpleName() + "." + method.getMethodName();
      if (string != null) {
        return string;
      }
    }
    throw new IllegalStateException("Method must not return null");
  }

  /**
   * The recorded index is the list size before the add, so the fourth definition gets index 3.
   */
  private void addColumn(ArrayList<ColumnDefinition<Row>> definitions, ColumnDefinition<Row> definition, EventColumn key) {
    this.columnIndices.put(key, definitions.size());
    definitions.add(definition);
  }

  /**
   * The definition takes its name and description from the column, and its comparator and renderer
   * from the column factory.
   */
  void addColumnFor(ArrayList<ColumnDefinition<Row>> definitions, EventColumn column) {
    this.addColumn(definitions, new ColumnDefinition<Row>(column.getName(), this.columnFactory.createComparator(column), this.columnFactory.createRenderer(column), column.getDescription()), column);
  }

  /**
   * A null column is skipped silently, unlike a null definitions list.
   */
  final void addOptionalColumn(ArrayList<ColumnDefinition<Row>> definitions, EventColumn column) {
    if (definitions == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (column == null) return;
    this.addColumnFor(definitions, column);
  }

  /**
   * Only end-time and wall-time metric cells can be excluded, and only for events the table
   * reports as having no end.
   */
  public static boolean isExcluded(int index, EventColumn column, EventTable table) {
    if (column == table.endTimeColumn || column instanceof WallTimeMetric) {
      return table.hasNoEndAt(index);
    }
    return false;
  }

  /**
   * Builds a MultiRangeFilter from the selected row, covering every event of an aggregated row or
   * the single event, each together with the events beneath it. openNew is passed to the filter
   * unchanged, and a missing selection fails the assertion.
   */
  final EventFilter createFilter(boolean openNew) {
    MultiRangeFilter result = new MultiRangeFilter(this.snapshot, openNew);
    Row row = this.treeTable.getSingleSelected();
    if (row == null) {
      Asserts.fail();
    }
    if (row instanceof AggregatedRow) {
      ((AggregatedRow) row).bits.forEach(index -> {
        this.addToFilter(result, (int)index);
        // Returning true continues the iteration, so every event of the group is added.
        return true;
      });
    } else {
      this.addToFilter(result, ((SingleRow)row).row);
    }
    return result;
  }

  /**
   * Adds the event, then recurses into each event whose parent column points at it.
   */
  private void addToFilter(MultiRangeFilter result, int index) {
    if (result == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    result.addEvent(index);
    // Children are added depth-first, each before its own children, so the recursion is as deep as
    // the nesting below the event.
    for (int childRow : this.snapshot.parentIndex.get(index)) {
      this.addToFilter(result, childRow);
    }
  }

  /**
   * For an aggregated row, returns the first index reported by its bits; for a single row, returns
   * its event index. A missing selection fails the assertion.
   */
  final int getSelectedIndex() {
    Row row = this.treeTable.getSingleSelected();
    if (row == null) {
      Asserts.fail();
    }
    if (row instanceof AggregatedRow) {
      Integer first = ((AggregatedRow) row).bits.first();
      if (first == null) {
        Asserts.fail();
      }
      return first;
    }
    return ((SingleRow)row).row;
  }
}
