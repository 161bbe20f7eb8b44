/*
 * Shows a hierarchical FilteredTreeModel as table rows: a hidden ReadOnlyTree (a JTree) tracks
 * expansion, row paths and node bounds, and the table renders one row per visible tree row. The
 * tree and the table share a single selection model. setDataModel rebuilds the tree model, the
 * table model, the per-column renderers and the column links. Sorting swaps the model comparator
 * and then restores expansion and selection. doLayout spreads column widths, and the key, mouse
 * and motion handlers route events between the table, the tree, in-cell hot spots and cell
 * editors. Shared counters (updateDepth with pendingExpand, paintDepth) group expansion events and
 * hide editing during painting, and the table must sit inside a TableScrollPane before it is
 * shown.
 */
package com.alvero.treetable;

import com.alvero.ProfilerConfig;
import com.alvero.ThreadLocalBuffers;
import com.alvero.actions.TableTransferHandler;
import com.alvero.settings.StringArrayPreference;
import com.alvero.snapshot.ConfigProperties;
import com.alvero.ui.CostType;
import com.alvero.ui.Fonts;
import com.alvero.ui.MarkingMode;
import com.alvero.ui.SwingUtils;
import com.alvero.n.actions.ActionGroup;
import com.alvero.n.binding.ContextFactory;
import com.alvero.n.binding.UiContext;
import com.alvero.export.ExportName;
import com.alvero.ui.laf.LafTheme;
import com.alvero.ui.laf.ThemedTreeUI;
import com.alvero.n.tooltip.TooltipAnchor;
import com.alvero.n.tooltip.TooltipLocationProvider;
import com.alvero.n.tooltip.TooltipManager;
import com.alvero.n.tooltip.TooltipObjectProvider;
import com.alvero.util.ArrayUtil;
import com.alvero.util.Asserts;
import com.alvero.util.Assertions;
import com.alvero.util.EdtCheck;
import com.alvero.util.UnexpectedValueException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.EventObject;
import java.util.Objects;
import java.util.WeakHashMap;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.Icon;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.LookAndFeel;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.event.ChangeEvent;
import javax.swing.plaf.basic.BasicTreeUI;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.tree.TreePath;

/**
 * Deprecation warnings are suppressed for the class; processKeyEvent rebuilds keystrokes from
 * KeyEvent.getModifiers, which is deprecated.
 */
@SuppressWarnings("deprecation")
public class TreeTable<T> extends JTable {
  /**
   * Filled only when the "debug.absent.menu" property is true; weak keys let tables be collected,
   * and addNotify removes any entry still present and prints its stack trace as a warning.
   */
  public static final WeakHashMap<TreeTable<?>, String> creationTraces = new WeakHashMap<>();
  /**
   * A private identity object is used as the client-property key, so no string key used by other
   * code can collide with the component id.
   */
  private static final Object componentIdKey = new Object();
  public static final String EMPTY = "";

  static final Enumeration<TreePath> EMPTY_PATHS = Collections.emptyEnumeration();

  /**
   * Lower bound for every width set through clampMinWidth or setColumnWidth, and the minimum width
   * given to each TableColumn in setDataModel.
   */
  static final int MIN_COLUMN_WIDTH = 37;
  /**
   * Caps only widths computed from content in computeColumnWidth; widths a user drags, which are
   * stored in sortPriority, are not capped.
   */
  private static final int MAX_COLUMN_WIDTH = 200;

  /**
   * Indexed by model column, not view column; setDataModel sizes it to the model's column count,
   * and configureColumn fills each slot.
   */
  final ArrayList<AbstractCellRenderer<T>> columnRenderers = new ArrayList<AbstractCellRenderer<T>>();

  /**
   * Never shown itself; its expansion state, row paths and row bounds define which nodes appear as
   * table rows and where the tree handle sits inside the tree column.
   */
  final ReadOnlyTree tree;
  private FilteredTreeModel<T> dataModel;
  private int treeColumn;
  /**
   * Editor started by a mouse press whose event was forwarded into the editor component; a drag
   * that changes the selection cancels it, and editingStopped/editingCanceled clear it.
   */
  private TableCellEditor pendingEditor;
  /**
   * Cell under the mouse that has an in-cell hot spot, with its depth index in level; null when
   * the mouse is over no such spot.
   */
  private CellPosition hover;
  /**
   * Counts nested paint and paintComponent calls so isEditing can answer false while painting is
   * in progress.
   */
  private int paintDepth;
  private int batchDepth;
  private int updateDepth;
  /**
   * Package-visible counter; this class only resets it, in endUpdate, where a positive value turns
   * into one expansion event for the root path.
   */
  int pendingExpand;
  /**
   * Lazily resolved by getMarkMode, or set explicitly with setMarkMode.
   */
  private MarkingMode markMode;
  @NotNull private final SearchController<T> keyNavigator;
  private boolean rowColoring = true;
  /**
   * Row under the mouse used for hover colouring; -1 means none.
   */
  private int hoveredRow = -1;
  @Nullable private String emptyText = null;
  @NotNull private ExportName valueFormatter;
  static final Enumeration<TreePath> NO_PATHS = Collections.emptyEnumeration();

  /**
   * The order matters: the tree is created before setDataModel installs its model, and the search
   * controller is created before any cell hit-test can use its matcher. The JTable super
   * constructor calls updateUI before the tree field is assigned, which is why updateUI and
   * setRowHeight check tree for null.
   */
  public TreeTable(final @NotNull FilteredTreeModel<T> model, @Nullable String componentId, @Nullable String emptyText,
                   @NotNull ExportName valueFormatter) {
    super();
    // Records where the table was built so addNotify can report it later; this is skipped unless
    // the debug property is on.
    if (ConfigProperties.getBoolean("debug.absent.menu", false)) {
      TreeTable.creationTraces.put(this, Assertions.currentStackTrace(0));
    }

    setComponentId(this, componentId);

    setEmptyText(emptyText);
    setValueFormatter(valueFormatter);

    // Must exist before setDataModel, which calls tree.setModel, and before updateRowHeight, which
    // copies the height to the tree.
    tree = new ReadOnlyTree(this);
    keyNavigator = new SearchController<>(this, createDefaultSettings());
    setDataModel(model);

    setShowGrid(false);
    setIntercellSpacing(new Dimension(0, 0));
    updateRowHeight();

    // isMultiSelect is an overridable hook called from the constructor, so an override runs before
    // the subclass's own field initializers.
    AdjustableSelectionModel _selectionModel = isMultiSelect() ? new TreeRowSelectionModel(tree)
        : new SingleRowSelectionModel(tree);

    // The same instance goes to both components, so selecting a table row and selecting a tree
    // path are one and the same operation.
    tree.setSelectionModel(_selectionModel);
    setSelectionModel(_selectionModel);
    // Ends any edit once a selection change settles; adjusting events, such as those during a
    // drag, are ignored.
    _selectionModel.addListSelectionListener(e -> {
      if (!e.getValueIsAdjusting()) {
        editingStopped(null);
      }
    });

    // Sorting first and then selecting row 0 selects whatever node sorts to the top; selectRow
    // does nothing when the tree has no row 0.
    sortByDefaultColumn();
    selectRow(0);

    setAutoscrolls(false);

    setTransferHandler(new TableTransferHandler(this));

    ActionWrapper.wrapTableAction(this, "selectNext");
    ActionWrapper.wrapTableAction(this, "selectNextExtendSelection");
    ActionWrapper.wrapTableAction(this, "selectPreviousExtendSelection");
    ActionWrapper.wrapTableAction(this, "selectPrevious");
    ActionWrapper.wrapTableAction(this, "selectFirst");
    ActionWrapper.wrapTableAction(this, "selectFirstChangeLead");
    ActionWrapper.wrapTableAction(this, "selectLast");
    ActionWrapper.wrapTableAction(this, "selectLastChangeLead");
    ActionWrapper.wrapTableAction(this, "selectChild");
    ActionWrapper.wrapTableAction(this, "selectParent");
    ActionWrapper.wrapComponentAction(this, "scrollDownChangeSelection");
    ActionWrapper.wrapComponentAction(this, "scrollUpChangeSelection");

    {
      // Removes the F8 binding from the three input-map conditions and from each parent map of
      // each, because a binding inherited from a parent would otherwise still match.
      KeyStroke f8Key = KeyStroke.getKeyStroke(KeyEvent.VK_F8, 0);

      for (int i = 0; i < 3; i++) {
        InputMap map = getInputMap(i);
        while (map != null) {
          map.remove(f8Key);
          map = map.getParent();
        }
      }
    }

    // Enabling these masks makes the process*Event overrides below receive events even when no
    // listeners are registered.
    enableEvents(AWTEvent.KEY_EVENT_MASK | AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
    getColumnModel().addColumnModelListener(new ColumnChangeListener(this));
    bindEnterKey();

    // Any earlier registration is removed first; the tooltip content comes from getValueAtPoint
    // and its position from getToolTipLocation.
    TooltipManager manager = TooltipManager.getInstance();
    manager.unregisterComponent(this);
    manager.setTooltipProvider(this, (TooltipObjectProvider) this::getValueAtPoint);
    manager.setTooltipAnchor(this, TooltipAnchor.CUSTOM);
    manager.setLocationProvider(this, (TooltipLocationProvider) this::getToolTipLocation);
  }

  @NotNull
  protected NarrowingOptions createDefaultSettings() {
    return new NarrowingOptions(SearchScope.ALL, NarrowMode.NARROW_DOWN);
  }

  /**
   * Enter in the tree is mapped to ExpandCollapseAction; if the tree already binds Enter, that
   * action key is reused, so the tree's own action for Enter is replaced in its action map.
   */
  private void bindEnterKey() {
    InputMap retVal = tree.getInputMap();
    if (retVal == null) Asserts.fail();

    Object actionId;
    KeyStroke enterKey = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
    Object enterAction = retVal.get(enterKey);
    if (enterAction != null) {
      actionId = enterAction;
    } else {
      actionId = new Object();
      retVal.put(enterKey, actionId);
    }

    ActionMap treeActions = tree.getActionMap();
    if (treeActions == null) Asserts.fail();
    treeActions.put(actionId, new ExpandCollapseAction(this));
  }

  /**
   * Both hooks default to isEnabledByDefault, so one override in a subclass can turn on both drag
   * and toggle-on-click.
   */
  protected boolean canStartDrag() {
    return isEnabledByDefault();
  }

  protected boolean canToggleOnClick() {
    return isEnabledByDefault();
  }

  protected boolean isEnabledByDefault() {
    return false;
  }

  /**
   * Returns the hover level only for the exact cell that holds the hover, and -1 for every other
   * cell or when nothing is hovered.
   */
  public final int getHoverIndex(int row, int column) {
    return hover != null ? (hover.row == row && hover.column == column ? hover.level : -1) : -1;
  }

  /**
   * Renders the cell under the mouse into a focused render state and asks the header renderer for
   * a value at the content-relative point. If it has none, the payload that rendering left in the
   * state is used. Points outside the rendered component's bounds yield null, so no tooltip
   * appears.
   */
  private Object getValueAtPoint(@NotNull MouseEvent e) {
    CellRenderState<T> state = new CellRenderState<T>(this);
    state.focused = true;
    CellHit<T> hit = getCellHit(e.getPoint(), state);
    if (hit == null) {
      return null;
    }
    int x = hit.x;
    int y = hit.y;
    if (x < 0 || x >= hit.width || y < 0 || y >= hit.height) {
      return null;
    }
    CellDataAccess headerRenderer = hit.renderer.getHeaderRenderer();
    if (headerRenderer != null) {
      Object retVal = headerRenderer.valueAt(x, y);
      if (retVal != null) {
        return retVal;
      }
    }

    return state.payload;
  }

  @Override
  public final Point getToolTipLocation(@NotNull MouseEvent event) {
    Point p = event.getPoint();
    int row = rowAtPoint(p);
    if (row == -1) {
      return null;
    }
    int column = columnAtPoint(p);
    if (column == -1) {
      return null;
    }
    Rectangle cellRect = getCellRect(row, column, true);
    return new Point(event.getX(), cellRect.y + cellRect.height);
  }

  /**
   * Changes the font only on macOS; on other platforms the look-and-feel font set in updateUI
   * stays.
   */
  public static void applyDefaultFont(@NotNull JComponent component) {
    if (!ProfilerConfig.isMacOs) {
      return;
    }
    component.setFont(Fonts.getLabelFont());
  }

  /**
   * A table data-changed event follows, because rows must repaint to show or hide the handles.
   */
  public final void setShowRootHandles(boolean isVisible) {
    tree.setShowsRootHandles(isVisible);
    ((TreeTableModel)getModel()).fireTableDataChanged();
  }

  @Nullable
  public static String getComponentId(@NotNull JComponent component) {
    return (String) component.getClientProperty(TreeTable.componentIdKey);
  }

  public static void setComponentId(@NotNull JComponent component, String id) {
    component.putClientProperty(TreeTable.componentIdKey, id);
  }

  /** Returns hidden column preferences key or null if this table doesn't have a component id set. */
  @Nullable
  public final String getHiddenColumnsKey() {
    String id = TreeTable.getComponentId(this);
    if (id == null) {
      return null;
    }

    ArrayList<String> key = new ArrayList<String>();
    key.add(id);
    Component c = getParent();
    while (c instanceof JComponent) {
      String componentId = TreeTable.getComponentId((JComponent) c);
      if (componentId != null) {
        key.add(componentId);
      }
      c = c.getParent();
    }

    StringBuilder sb = ThreadLocalBuffers.getStringBuilder();
    sb.append("hidden-columns.");
    for (int j = key.size() - 1; j >= 0; j--) {
      String k = key.get(j);
      sb.append(k);
      if (j != 0) {
        sb.append('.');
      }
    }
    return sb.toString();
  }

  protected boolean isMultiSelect() {
    return false;
  }

  @NotNull
  public final FilteredTreeModel<T> getDataModel() {
    return dataModel;
  }

  /**
   * The comparator is set on the new model before it is installed, with the direction taken from
   * the tree column's sortOrder (1 means ascending). The old table model is detached so it stops
   * reacting to its model. Tree state is captured only when a model is being replaced, not in the
   * constructor, and it is restored at the end after columns and renderers exist again.
   */
  public final void setDataModel(@NotNull FilteredTreeModel<T> model) {
    int treeColumn = model.getTreeColumn();
    boolean sortOrderAscending = model.getColumn(treeColumn).sortOrder == 1;
    model.setComparator(createComparator(model, treeColumn, sortOrderAscending));
    TableModel oldModel = getModel();
    if (oldModel instanceof TreeTableModel) {
      ((TreeTableModel) oldModel).detach();
    }

    TreeStateHolder<T> sh = dataModel != null ? new TreeStateHolder<T>(this, true) : null;
    dataModel = model;
    tree.setModel(new TreeModelAdapter<T>(model));

    // JTable builds fresh TableColumns from the new model here (auto-creation is on by default),
    // so the column links below must be redone.
    super.setModel(new TreeTableModel<T>(this, model));

    int columnCount = dataModel.getColumnCount();
    // Filled with nulls first so configureColumn can use set(index) in any order.
    columnRenderers.clear();
    for (int i = 0; i < columnCount; i++) {
      columnRenderers.add(null);
    }

    for (int i = columnCount - 1; i >= 0; i--) {
      ColumnDefinition column = dataModel.getColumn(i);

      // Links each ColumnDefinition to its TableColumn; setColumnVisible and configureColumn rely
      // on this link even after the column is removed from the view.
      TableColumn tc = columnModel.getColumn(convertColumnIndexToView(i));
      tc.setMinWidth(MIN_COLUMN_WIDTH);
      column.tableColumn = tc;
      configureColumn(i);
    }
    updateResizable();

    if (sh != null) {
      sh.restore();
    }
  }

  /**
   * Takes a model column index; this is the width the column's renderer last reported as needed.
   */
  public int getColumnWidth(int column) {
    return columnRenderers.get(column).getRequiredWidth();
  }

  /**
   * Takes the largest of header preferred width, renderer required width and the minimum; columns
   * that are not sortable also never shrink below their current width, and the result is capped at
   * the maximum. For example, header 50 and renderer 240 give 200, while header 20 and renderer 30
   * give 37.
   */
  private int computeColumnWidth(TableColumn column) {
    int modelIndex = column.getModelIndex();
    ColumnDefinition columnInfo = dataModel.getColumn(modelIndex);
    int index = convertColumnIndexToView(modelIndex);
    int preferredWidth = getHeader().getColumnPreferredWidth(index);
    int rendererWidth = columnRenderers.get(modelIndex).getRequiredWidth();
    int width = Math.max(Math.max(preferredWidth, rendererWidth), MIN_COLUMN_WIDTH);
    if (!columnInfo.sortable) {
      width = Math.max(width, column.getWidth());
    }
    return Math.min(width, MAX_COLUMN_WIDTH);
  }

  /**
   * Both width and preferred width are set, so a later layout pass starts from the same value.
   */
  private static void setColumnWidth(@NotNull TableColumn column, int width) {
    if (width < MIN_COLUMN_WIDTH) {
      Asserts.fail();
    }

    column.setWidth(width);
    column.setPreferredWidth(width);
  }

  /**
   * Sums actual widths of view columns in the half-open range [fromIndex, toIndex).
   */
  private int totalWidth(int fromIndex, int toIndex) {
    int w = 0;
    for (int i = fromIndex; i < toIndex; i++) {
      TableColumn c = columnModel.getColumn(i);
      w += c.getWidth();
    }
    return w;
  }

  private static int clampMinWidth(int width) {
    return Math.max(width, MIN_COLUMN_WIDTH);
  }

  /* Set preferred widths to actual widths. */
  private void syncPreferredWidths() {
    for (int i = columnModel.getColumnCount() - 1; i >= 0; i--) {
      TableColumn c = columnModel.getColumn(i);
      c.setPreferredWidth(c.getWidth());
    }
  }

  /**
   * Only AUTO_RESIZE_OFF and AUTO_RESIZE_SUBSEQUENT_COLUMNS are supported; any other mode throws
   * here, and also in updateResizable. In both modes a column whose sortPriority is not -1 gets
   * that stored width, which onColumnResized records. Other columns get computeColumnWidth.
   */
  private void autoResizeColumns(int startIndex) {
    int mode = getAutoResizeMode();
    int count = columnModel.getColumnCount();
    if (mode == JTable.AUTO_RESIZE_OFF) {
      for (int i = 0; i < count; i++) {
        TableColumn tc = columnModel.getColumn(i);
        ColumnDefinition cn = dataModel.getColumn(tc.getModelIndex());
        if (cn.sortPriority != -1) {
          setColumnWidth(tc, clampMinWidth(cn.sortPriority));
        } else {
          setColumnWidth(tc, clampMinWidth(computeColumnWidth(tc)));
        }
      }
    } else if (mode == JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS) {
      // Candidates to absorb leftover space are the columns from startIndex onward whose
      // definition has a nonzero preferredWidth; if there are none, every column from startIndex
      // onward becomes a candidate.
      ArrayList<ColumnDefinition> delayed = new ArrayList<>();
      for (int i = startIndex; i < count; i++) {
        TableColumn tc = columnModel.getColumn(i);
        ColumnDefinition cn = dataModel.getColumn(tc.getModelIndex());
        if (cn.preferredWidth != 0) {
          delayed.add(cn);
        } else {
          Assertions.softFail();
        }
      }
      if (delayed.isEmpty()) {
        for (int i = startIndex; i < count; i++) {
          TableColumn tc = columnModel.getColumn(i);
          delayed.add(dataModel.getColumn(tc.getModelIndex()));
        }
      }
      // onColumnResized returns early for the last column, so its resized + 1 stays below count
      // here.
      if (delayed.isEmpty()) {
        Asserts.fail();
      }
      for (int i = startIndex; i < count; i++) {
        TableColumn tc = columnModel.getColumn(i);
        ColumnDefinition cn = dataModel.getColumn(tc.getModelIndex());
        if (cn.sortPriority != -1) {
          setColumnWidth(tc, clampMinWidth(cn.sortPriority));
        } else if (cn.preferredWidth == 0) {
          setColumnWidth(tc, computeColumnWidth(tc));
        }
      }
      // Remaining space is table width minus the sum of column widths; it is split evenly, rounded
      // by adding 0.5 and truncating, and given to candidates from the last one backward. For
      // example, 60 px over 2 candidates gives each 30; 10 px over 3 gives each 3, leaving 1 px.
      // Each pass removes at least one candidate, so the loop ends.
      int delta = getWidth() - totalWidth(0, count);
      while (!delayed.isEmpty() && delta != 0) {
        int slice = (int) ((double) delta / delayed.size() + 0.5);
        for (int i = delayed.size() - 1; i >= 0; i--) {
          TableColumn tc = delayed.get(i).tableColumn;
          if (tc == null) {
            Asserts.fail();
          }
          int w = tc.getWidth();
          int newWidth = clampMinWidth(w + slice);
          tc.setWidth(newWidth);
          delayed.remove(i);
          // A width the minimum clamp left unchanged ends the current pass early; the delta is
          // then recomputed from the real widths.
          if (w == newWidth) {
            break;
          }
        }
        delta = getWidth() - totalWidth(0, count);
      }
    } else {
      throw new IllegalArgumentException("Unknown autoResizeMode: " + mode);
    }
  }

  /**
   * In OFF mode the dragged width, clamped to the minimum, is remembered in sortPriority and the
   * columns are laid out again. In SUBSEQUENT mode the last column always takes whatever space is
   * left. For other columns, the columns after the dragged one are refit first. If they cannot
   * absorb the change because of their minimum widths, the overflow is taken back from the dragged
   * column; for example, 34 px over turns a 560 px column into 526 px.
   */
  private void onColumnResized(@NotNull TableColumn tc) {
    int mode = getAutoResizeMode();
    int modelIndex = tc.getModelIndex();
    int resized = convertColumnIndexToView(modelIndex);
    if (mode == JTable.AUTO_RESIZE_OFF) {
      ColumnDefinition cn = dataModel.getColumn(modelIndex);
      int w = clampMinWidth(tc.getWidth());
      cn.sortPriority = w;
      setColumnWidth(tc, w);
      autoResizeColumns(resized + 1);
    } else if (mode == JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS) {
      int count = columnModel.getColumnCount();
      if (resized == count - 1) { // user is resizing the last column
        tc.setWidth(getWidth() - totalWidth(0, resized));
        return;
      }
      int newWidth = clampMinWidth(tc.getWidth());
      ColumnDefinition cd = dataModel.getColumn(modelIndex);
      cd.sortPriority = newWidth;
      setColumnWidth(tc, newWidth);
      autoResizeColumns(resized + 1);
      int deltaW = totalWidth(0, count) - getWidth();
      if (deltaW != 0) {
        newWidth = clampMinWidth(tc.getWidth() - deltaW);
        cd = dataModel.getColumn(modelIndex);
        cd.sortPriority = newWidth;
        setColumnWidth(tc, newWidth);
      }
      // The resulting widths of the dragged column and every column after it are stored, so the
      // next layout reproduces them.
      for (int i = resized; i < count; i++) {
        TableColumn c = columnModel.getColumn(i);
        ColumnDefinition ci = dataModel.getColumn(c.getModelIndex());
        ci.sortPriority = c.getWidth();
      }
      // A corrected width changes the table's total size, so the scroll pane is laid out again.
      if (deltaW != 0) {
        TableScrollPane sp = getScrollPane();
        if (sp == null) {
          Asserts.fail();
        }
        sp.doLayout();
      }
    } else {
      throw new UnexpectedValueException(mode);
    }
  }

  @Override
  public final void doLayout() {
    TableColumn rc = getHeader().getResizingColumn();
    if (rc != null) {
      onColumnResized(rc);
    } else {
      autoResizeColumns(0);
    }
    syncPreferredWidths();
  }

  /**
   * Cached widths are cleared, then every row of every view column is rendered off-screen with
   * forUserInput false so each renderer recomputes its required width; the cost grows with rows
   * times columns.
   */
  public final void refreshRenderers() {
    for (int i = columnRenderers.size() - 1; i >= 0; i--) {
      AbstractCellRenderer<T> rc = columnRenderers.get(i);
      rc.clearRequiredWidth();
    }

    TableModel dm = getModel();
    for (int i = getColumnModel().getColumnCount() - 1; i >= 0; i--) {
      TableCellRenderer rc = getCellRenderer(0, i);

      for (int j = dm.getRowCount() - 1; j >= 0; j--) {
        prepareRendererAt(rc, j, i, false);
      }
    }
  }

  @Override
  public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
    return prepareRendererAt(renderer, row, column, true);
  }

  /**
   * During painting (forUserInput true), a renderer that reports a larger required width after
   * rendering a cell triggers a full width refresh and relayout. The off-screen path skips this
   * check, which keeps refreshRenderers from calling itself.
   */
  private @NotNull Component prepareRendererAt(@NotNull TableCellRenderer renderer, int row, int column, boolean forUserInput) {
    if (forUserInput) {
      int modelColumn = convertColumnIndexToModel(column);
      int k = getColumnWidth(modelColumn);
      Component c = super.prepareRenderer(renderer, row, column);
      if (k < getColumnWidth(modelColumn)) {
        refreshRenderers();
        doLayout();
      }
      return c;
    } else {
      return super.prepareRenderer(renderer, row, column);
    }
  }

  @Nullable
  private CellHit<T> getCellHit(@NotNull Point p, @NotNull CellRenderState<T> state) {
    int row = rowAtPoint(p);
    if (row == -1) {
      return null;
    }
    int column = columnAtPoint(p);
    if (column == -1) {
      return null;
    }
    if (row < 0) {
      Asserts.fail();
    }
    if (column < 0) {
      Asserts.fail();
    }
    int modelColumn = convertColumnIndexToModel(column);
    if (modelColumn < 0) {
      Asserts.fail();
    }

    state.level = getHoverIndex(row, column);
    AbstractCellRenderer<T> cellRenderer = columnRenderers.get(modelColumn);
    CellRenderer2 r = cellRenderer.model;
    T value = getRowValue(row);

    if (value == null) {
      Asserts.fail();
    }
    // The cell renderer must be initialized first since its model can use data from it
    cellRenderer.getTableCellRendererComponent(this, value, false, false, row, column);

    // The render state needs the row value and the search matcher before createComponent builds
    // the renderer component from it.
    state.setCell(value, false, row, keyNavigator.matcher);

    JComponent rc = r.createComponent(state);
    Rectangle r2 = getCellRect(row, column, false);
    rc.setBounds(0, 0, rc.getPreferredSize().width, r2.height);
    rc.validate();
    int x1 = p.x - r2.x - cellRenderer.getContentX();
    int y1 = p.y - r2.y - cellRenderer.getContentY();
    return new CellHit<T>(r, row, column, x1, y1, rc.getWidth(), rc.getHeight());
  }

  /**
   * For the tree column the editor covers only the node area that a mouse event hit, shifted right
   * by the renderer's left margin; other columns use the full cell. Both are inset 1 px at top and
   * bottom. Null means the tree column was not hit, and editCellAt then gives up.
   */
  private RowBounds getEditorBounds(int row, int column, EventObject anEvent) {
    RowBounds k;
    if (convertColumnIndexToModel(column) == getTreeColumn()) {
      k = getHandleArea(row, anEvent);
      if (k == null) {
        return null;
      }
      k.bounds.x += AbstractCellRenderer.MARGINS.left;
    } else {
      k = getCellHitBounds(row, column);
    }
    k.bounds.y++;
    k.bounds.height -= 2;
    return k;
  }

  @NotNull
  private RowBounds getCellHitBounds(int row, int column) {
    Rectangle cb = getCellRect(row, column, true);
    return new RowBounds(cb, 0);
  }

  /**
   * Maps the tree's node rectangle for the row into table coordinates, shifted left by the
   * column's horizontal scroll offset and clipped to the cell. skip records how many pixels were
   * cut off on the left. For example, cell x 200 and width 150, node x 20 and width 100, offset 50
   * give area x 200, width 70 and skip 30. Non-mouse events and misses return null.
   */
  private RowBounds getHandleArea(int row, EventObject anEvent) {
    if (!(anEvent instanceof MouseEvent)) {
      return null;
    }
    MouseEvent me = (MouseEvent) anEvent;
    int column = getTreeColumn();
    int viewColumn = convertColumnIndexToView(column);
    AbstractCellRenderer<T> r = columnRenderers.get(column);
    int scrollOffset = r.getScrollOffset();
    Rectangle cellRect = getCellRect(row, viewColumn, true);
    Rectangle nodeRect = tree.getRowBounds(row);
    int treeOffset = cellRect.x + nodeRect.x - scrollOffset;
    int treeWidth = nodeRect.width;
    int skip = 0;
    if (treeOffset < cellRect.x) {
      treeWidth -= cellRect.x - treeOffset;
      skip = cellRect.x - treeOffset;
      treeOffset = cellRect.x;
    }
    treeWidth = Math.min(treeWidth, cellRect.x + cellRect.width - treeOffset);
    if (treeWidth <= 0 || treeOffset >= cellRect.x + cellRect.width) {
      return null;
    }
    Rectangle handleArea = new Rectangle(treeOffset, cellRect.y, treeWidth, cellRect.height);
    boolean retVal = handleArea.contains(me.getX(), me.getY());
    if (!retVal) {
      return null;
    }
    return new RowBounds(handleArea, skip);
  }

  @Override
  public boolean editCellAt(int row, int column, EventObject anEvent) {
    if (cellEditor != null && !cellEditor.stopCellEditing()) {
      return false;
    }
    if (row < 0 || row >= getRowCount() || column < 0 || column >= getColumnCount()) {
      return false;
    }
    if (!isCellEditable(row, column)) {
      return false;
    }
    TableCellEditorBase editor = (TableCellEditorBase) getCellEditor(row, column);
    if (editor == null) {
      return false;
    }
    if (!editor.isCellEditable(anEvent)) {
      return false;
    }
    editorComp = prepareEditor(editor, row, column);
    if (editorComp == null) {
      removeEditor();
      return false;
    }
    RowBounds bounds = getEditorBounds(row, column, anEvent);
    if (bounds == null) {
      removeEditor();
      return false;
    }
    editorComp.setBounds(bounds.bounds);
    add(editorComp);
    editorComp.validate();
    // Passes the clipped-off left width from getHandleArea, so the editor scrolls its content to
    // match the partly hidden node.
    editor.setScrollX(bounds.row);
    editorComp.repaint();

    setCellEditor(editor);
    setEditingRow(row);
    setEditingColumn(column);
    editor.addCellEditorListener(this);

    return true;
  }

  /**
   * Takes a model index; a hidden column has been removed from the column model, so its view index
   * is -1.
   */
  public final boolean isColumnVisible(int column) {
    int viewColumn = convertColumnIndexToView(column);
    return viewColumn >= 0;
  }

  /**
   * Showing reinserts the column just after the nearest visible column with a lower model index,
   * or at view 0 if there is none. For example, with model columns 0 and 2 visible and column 1
   * being shown, it lands at view index 1. Hiding removes the TableColumn but keeps it linked from
   * the definition.
   */
  public final void setColumnVisible(int column, boolean flag) {
    EdtCheck.check();
    ColumnDefinition cd = dataModel.getColumn(column);
    if (cd.tableColumn == null) {
      Asserts.fail();
    }
    int viewColumn = convertColumnIndexToView(column);
    if (flag) {
      if (viewColumn == -1) {
        int after = -1;
        for (int i = 0; i < column; i++) {
          if (isColumnVisible(i)) {
            after = i;
          }
        }
        addColumn(cd.tableColumn);
        int newIndex = after == -1 ? 0 : convertColumnIndexToView(after) + 1;
        moveColumn(getColumnCount() - 1, newIndex);
      }
    } else {
      if (viewColumn != -1) {
        removeColumn(cd.tableColumn);
      }
    }
    updateResizable();
  }

  /**
   * In SUBSEQUENT mode the last view column cannot be dragged, because onColumnResized always
   * makes it fill the remaining width.
   */
  final void updateResizable() {
    int mode = getAutoResizeMode();
    TableColumnModel cm = getColumnModel();
    int count = cm.getColumnCount();
    for (int i = 0; i < count; i++) {
      TableColumn tc = cm.getColumn(i);
      boolean resizable;
      if (mode == JTable.AUTO_RESIZE_OFF) {
        resizable = true;
      } else if (mode == JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS) {
        resizable = i != count - 1;
      } else {
        throw new UnexpectedValueException(mode);
      }
      tc.setResizable(resizable);
    }
  }

  @Override
  public void editingCanceled(ChangeEvent e) {
    super.editingCanceled(e);
    pendingEditor = null;
  }

  @Override
  public void editingStopped(ChangeEvent e) {
    super.editingStopped(e);
    pendingEditor = null;
  }

  @NotNull
  public final AdjustableSelectionModel getNodeSelectionModel() {
    return (AdjustableSelectionModel) getSelectionModel();
  }

  /**
   * The column argument is ignored; selection is always by whole row, and toggle and extend are
   * passed on to the row selection model.
   */
  @Override
  public void changeSelection(int row, int column, boolean toggle, boolean extend) {
    getNodeSelectionModel().selectRow(row, toggle, extend);
  }

  @Nullable
  public final String getEmptyText() {
    return emptyText;
  }

  /**
   * A property change is fired only when the text actually changes, including changes to or from
   * null.
   */
  public void setEmptyText(@Nullable String value) {
    String old = emptyText;
    if (Objects.equals(old, value)) {
      return;
    }
    emptyText = value;
    firePropertyChange("emptyText", old, value);
  }

  @NotNull
  public final ExportName getValueFormatter() {
    return valueFormatter;
  }

  public final void setValueFormatter(@NotNull ExportName value) {
    valueFormatter = value;
  }

  /**
   * Any edit is stopped, tree state is captured in a TreeStateHolder, the action runs, and the
   * state is restored. Hover is then computed again at its last mouse location, because rows may
   * have moved under it.
   */
  public final void runBatch(@NotNull Runnable action) {
    editingStopped(null);
    TreeStateHolder<T> sh = new TreeStateHolder<T>(this, false);
    action.run();
    sh.restore();
    if (hover != null) {
      updateHover(hover.location, false);
    }
  }

  public final void copyStateFrom(@NotNull final TreeTable<T> source) {
    editingStopped(null);
    // Captures the source table's sorting state, points it at this table, and applies it.
    ExpandedStateSnapshot<T> sorting = new TreeStateHolder<T>(source, false).sorting;
    sorting.table = this;
    sorting.restore();
  }

  public final void applyFilter(@NotNull final RowFilter<T> filter) {
    runBatch(() -> dataModel.setFilter(filter));
  }

  /**
   * Expects the parent to be a JViewport whose parent is a TableScrollPane; returns null only
   * while the table has no parent.
   */
  public final TableScrollPane getScrollPane() {
    JViewport viewport = (JViewport) getParent();
    return viewport != null ? (TableScrollPane) viewport.getParent() : null;
  }

  @Override
  public void addNotify() {
    if (getScrollPane() == null) {
      throw new IllegalStateException("TreeTable should be added only into TreeTableScrollPane");
    }

    String stackTrace = TreeTable.creationTraces.remove(this);
    if (stackTrace != null) {
      System.out.println("****** warning *******: table without a popup menu is shown; it was created at:\n" + stackTrace);
    }

    super.addNotify();

    String hiddenColumnsKey = getHiddenColumnsKey();
    if (hiddenColumnsKey != null) {
      String[] hiddenColumns = new StringArrayPreference(hiddenColumnsKey).getValues();
      for (int i = dataModel.getColumnCount() - 1; i >= 0; i--) {
        if (ArrayUtil.contains(hiddenColumns, dataModel.getColumn(i).name)) {
          setColumnVisible(i, false);
        }
      }
    }

    T[] roots = dataModel.getRootNodes();
    // When there is exactly one root, it is expanded, and the selection captured before is put
    // back afterwards.
    if (roots.length == 1) {
      // expand the single root
      ArrayList<TreePath> paths = getSelectedPaths();
      expandValue(roots[0]);
      setSelectedPaths(paths.toArray(new TreePath[0]));
    }
    refreshRenderers();
    doLayout();
  }

  @Override
  public void removeNotify() {
    editingStopped(null);
    keyNavigator.stopTimer();
    saveHiddenColumns();

    super.removeNotify();
  }

  /**
   * Hidden columns are stored by name, so addNotify matches them regardless of order or later
   * changes to column indices.
   */
  public void saveHiddenColumns() {
    String key = getHiddenColumnsKey();
    if (key != null) {
      int columnCount = dataModel.getColumnCount();
      ArrayList<String> hiddenColumns = new ArrayList<String>(columnCount);
      for (int i = columnCount - 1; i >= 0; i--) {
        if (!isColumnVisible(i)) {
          hiddenColumns.add(dataModel.getColumn(i).name);
        }
      }

      new StringArrayPreference(key).setValues(hiddenColumns);
    }
  }

  /**
   * Stores the horizontal scroll offset that getHandleArea and isExpandControlHit subtract, then
   * repaints the whole height of that column's strip.
   */
  public final void refreshCell(int column, int scrollOffset) {
    editingStopped(null);
    AbstractCellRenderer<T> cellRenderer = columnRenderers.get(column);
    cellRenderer.setScrollOffset(scrollOffset);
    Rectangle rh = getHeader().getColumnHeaderRect(column);
    repaint(rh.x, 0, rh.width, getHeight());
  }

  /**
   * Overridable entry point; sortByDefaultColumn also goes through it.
   */
  public void sortBy(int column, boolean ascending) {
    applySort(column, ascending);
  }

  public final void sortByDefaultColumn() {
    int column = dataModel.getTreeColumn();
    boolean ascending = dataModel.getColumn(column).sortOrder == 1;
    sortBy(column, ascending);
  }

  /**
   * Expanded paths, selected paths and whether only row 0 was selected are captured before the
   * comparator changes, because reordering rows invalidates row indices. Deepest expanded paths
   * are expanded again inside one update. If only row 0 was selected, the new first row is
   * selected; otherwise the old paths are restored, and the lead row is scrolled into view.
   */
  protected void applySort(int column, boolean ascending) {
    if (column < 0 || column >= dataModel.getColumnCount()) {
      throw new IllegalArgumentException("wrong column: " + column);
    }

    ArrayList<TreePath> expandedPaths = getExpandedLeafPaths();

    ArrayList<TreePath> selectedPaths = getSelectedPaths();

    int[] selectedRows = getSelectedRows();
    boolean wasRootSelected = selectedRows.length == 1 && selectedRows[0] == 0;

    AdjustableSelectionModel selectionModel = getNodeSelectionModel();
    selectionModel.beginUpdate();
    getHeader().setSortColumn(column, ascending);

    dataModel.setComparator(createComparator(dataModel, column, ascending));
    expandPaths(expandedPaths);
    selectionModel.endUpdate();

    if (wasRootSelected) {
      selectRow(0);
    } else {
      setSelectedPaths(selectedPaths.toArray(new TreePath[0]));
    }
    SwingUtils.ensureLeadRowVisible(this);
  }

  /**
   * Descending order wraps the column comparator in ReverseComparator. When sorting by another
   * column while the tree column is visible and has a comparator, the tree column's comparator is
   * chained after it in its natural direction. A column without a comparator throws.
   */
  @NotNull
  private Comparator<? super T> createComparator(@NotNull FilteredTreeModel<T> model, int column, boolean ascending) {
    Comparator<? super T> main = model.getColumn(column).getComparator();
    if (main == null) {
      throw new IllegalArgumentException("comparator is not set; column = " + column);
    }

    Comparator<? super T> columnComparator = ascending ? main : new ReverseComparator<T>(main);
    int treeColumn = getTreeColumn();
    Comparator<? super T> treeComparator = isColumnVisible(treeColumn) ? model.getColumn(treeColumn).getComparator() : null;
    if (treeColumn != column && treeComparator != null) {
      return new ChainedComparator<T>(columnComparator, treeComparator);
    } else {
      return columnComparator;
    }
  }

  public final int getHeaderRowCount() {
    return getHeader().sortedColumn;
  }

  public final int getColumnOffset(int column) {
    return getHeader().sortModel.get(column);
  }

  @SuppressWarnings("unchecked")
  @Override
  protected final JTableHeader createDefaultTableHeader() {
    return new ColumnHeader<T>(this);
  }

  @NotNull
  public final ColumnHeader<T> getHeader() {
    return (ColumnHeader<T>) getTableHeader();
  }

  /** Checks whether the given point hits the expand control of the tree column. */
  public final boolean isExpandControlHit(int row, int column, int viewColumn, int mx, int my) {
    if (column != getTreeColumn()) {
      return false;
    }
    int scrollOffset = columnRenderers.get(column).getScrollOffset();
    mx = mx - getCellRect(row, viewColumn, true).x + scrollOffset - AbstractCellRenderer.MARGINS.left;
    try {
      TreePath pathForRow = tree.getPathForRow(row);
      BasicTreeUI ui = (BasicTreeUI) tree.getUI();
      Method isLocationInExpandControl = BasicTreeUI.class.
          getDeclaredMethod("isLocationInExpandControl", TreePath.class, int.class, int.class);
      isLocationInExpandControl.setAccessible(true);
      return (Boolean) isLocationInExpandControl.invoke(ui, pathForRow, mx, my);
    } catch (Exception e) {
      return false;
    }
  }

  @Override
  protected void processKeyEvent(KeyEvent e) {
    keyNavigator.handleKey(e);
    if (e.isConsumed()) {
      return;
    }

    int keyCode = e.getKeyCode();
    if (keyCode == KeyEvent.VK_PAGE_UP || keyCode == KeyEvent.VK_PAGE_DOWN) {
      super.processKeyEvent(e);
      return;
    }

    KeyStroke keyCombination = KeyStroke.getKeyStroke(keyCode, e.getModifiers());
    InputMap focusedInputMap = getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    if (focusedInputMap == null) Asserts.fail();

    Action copyAction = TransferHandler.getCopyAction();
    if (copyAction == null) Asserts.fail();
    InputMap inputMap = tree.getInputMap();
    if (inputMap == null) Asserts.fail();
    if (inputMap.get(keyCombination) != null && !copyAction.getValue("Name").equals(focusedInputMap.get(keyCombination))) {
      // let the tree handle its own keystrokes
      tree.dispatchEvent(e);
    } else {
      super.processKeyEvent(e);
    }
  }

  /**
   * The cell rectangle is taken before hover is cleared, so the old cell can still be repainted.
   */
  private void clearHoverCell() {
    if (hover == null) {
      return;
    }
    Rectangle r = hover.getCellRect();
    hover = null;
    repaint(r);
  }

  /**
   * Recomputes hover from a fresh render of the cell under the point. Hover is set only where the
   * header renderer reports a depth index other than -1, which also switches to the hand cursor.
   * On a double press the state is marked expanded, and the command that rendering produces is
   * returned; otherwise the result is null.
   */
  private Refreshable updateHover(@NotNull Point p, boolean mouseClicked) {
    CellRenderState<T> state = new CellRenderState<T>(this);
    if (mouseClicked) {
      state.expanded = true;
    }
    CellHit<T> hit = getCellHit(p, state);
    if (hit == null) {
      clearHoverCell();
      return null;
    }

    CellDataAccess r = hit.renderer.getHeaderRenderer();
    CellPosition old = hover;
    if (r != null) {
      int hoverIndex = r.depthAt(hit.x, hit.y);
      hover = hoverIndex != -1 ? new CellPosition(this, r, hit.row, hit.column, hoverIndex, p) : null;
    } else {
      hover = null;
    }

    setCursor(hover != null ? Cursor.getPredefinedCursor(Cursor.HAND_CURSOR) : Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

    if (hover != null) {
      repaint(hover.getCellRect());
    }

    if (old != null) {
      repaint(old.getCellRect());
    }

    return mouseClicked ? state.command : null;
  }

  @Override
  protected void processMouseEvent(MouseEvent e) {
    int id = e.getID();
    boolean mouseClicked = e.getClickCount() == 2 && id == MouseEvent.MOUSE_PRESSED && e.getButton() == MouseEvent.BUTTON1;

    Point p = e.getPoint();
    Refreshable command = updateHover(p, mouseClicked);
    // Leaving the component clears the row highlight, because no motion event follows to do it.
    if (id == MouseEvent.MOUSE_EXITED) {
      setHoveredRow(-1);
    }

    int row = rowAtPoint(p);
    if (row == -1) {
      super.processMouseEvent(e);
      return;
    }
    int column = columnAtPoint(p);
    if (column == -1) {
      super.processMouseEvent(e);
      return;
    }
    final int modelColumn = convertColumnIndexToModel(column);

    if (isExpandControlHit(row, modelColumn, column, e.getX(), e.getY())) {
      if (id == MouseEvent.MOUSE_PRESSED && e.getButton() == MouseEvent.BUTTON1) {
        TreePath path = tree.getPathForRow(row);
        if (tree.isExpanded(path)) {
          tree.collapsePath(path);
        } else {
          tree.expandPath(path);
        }
        e.consume();
      } else {
        e.consume();
      }
      return;
    }
    if (mouseClicked && canToggleOnClick()) {
      e.consume();
      return;
    }

    TreePath path = tree.getPathForRow(row);
    if (path == null) {
      Asserts.fail();
    }
    Rectangle rr = tree.getPathBounds(path);

    if (rr == null) {
      Asserts.fail();
    }

    if (hover != null && id == MouseEvent.MOUSE_RELEASED && e.getButton() == MouseEvent.BUTTON1) {
      Object value = getRowValue(row);
      if (value == null) {
        return;
      }
      hover.node.assignValue(this, value, hover.level);
      return;
    }

    boolean editable = isCellEditable(row, column);
    if (id == MouseEvent.MOUSE_PRESSED && e.getButton() == MouseEvent.BUTTON1) {
      requestFocusInWindow();
      if (e.getClickCount() == 1) {
        changeSelection(row, 0, e.isControlDown(), e.isShiftDown());
      } else if (e.getClickCount() % 2 == 0 && !editable) {
        if (command != null) {
          command.refresh();
        } else {
          TreePath p2 = tree.getPathForRow(row);
          if (tree.isExpanded(p2)) {
            tree.collapsePath(p2);
          } else {
            tree.expandPath(p2);
          }
        }
      }
      if (editable) {
        // The press is forwarded to the deepest component under the mouse, so the new editor
        // reacts to the same click; that editor is remembered so a following drag can cancel it.
        if (editCellAt(row, column, e)) {
          Component c = SwingUtilities.getDeepestComponentAt(this, e.getX(), e.getY());
          if (c == null) {
            Asserts.fail();
          }
          if (c != this) {
            c.dispatchEvent(SwingUtilities.convertMouseEvent(this, e, c));
            pendingEditor = cellEditor;
            e.consume();
          }
        }
        return;
      }
      editingStopped(null);
      return;
    }

    if (id == MouseEvent.MOUSE_RELEASED && e.getButton() == MouseEvent.BUTTON1) {
      // While editing, a release is forwarded to the editor component under the mouse; releases
      // over the table itself or outside any component are dropped.
      if (isEditing()) {
        Component c = SwingUtilities.getDeepestComponentAt(this, e.getX(), e.getY());
        if (c == this) {
          return;
        }
        if (c == null) {
          return;
        }
        c.dispatchEvent(SwingUtilities.convertMouseEvent(this, e, c));
        e.consume();
      }
      return;
    }

    if (id == MouseEvent.MOUSE_CLICKED && e.getButton() == MouseEvent.BUTTON1) {
      if (editable) {
        e.consume();
      } else {
        super.processMouseEvent(e);
      }
    } else {
      super.processMouseEvent(e);
    }
  }

  @Override
  protected void processMouseMotionEvent(@NotNull MouseEvent e) {
    updateHover(e.getPoint(), false);
    int row = rowAtPoint(e.getPoint());
    setHoveredRow(row);
    if (row == -1) {
      super.processMouseMotionEvent(e);
      return;
    }
    int column = columnAtPoint(e.getPoint());
    if (column == -1) {
      super.processMouseMotionEvent(e);
      return;
    }
    int col2 = convertColumnIndexToModel(column);
    if (e.getID() == MouseEvent.MOUSE_DRAGGED && isExpandControlHit(row, col2, column, e.getX(), e.getY())) {
      return;
    }

    if (e.getID() == MouseEvent.MOUSE_DRAGGED) {
      int selectedRow = getSelectedRow();
      super.processMouseMotionEvent(e);
      if (selectedRow != getSelectedRow()) {
        if (pendingEditor != null) {
          pendingEditor.cancelCellEditing();
        }
        SwingUtils.ensureLeadRowVisible(this);
      }
    } else {
      super.processMouseMotionEvent(e);
    }
  }

  @Override
  public boolean isEditing() {
    if (paintDepth > 0) {
      return false;
    } else {
      return super.isEditing();
    }
  }

  @Override
  public void paint(Graphics g) {
    // while painting, the table is not reported as editing
    paintDepth++;
    try {
      super.paint(g);
    } finally {
      paintDepth--;
    }
  }

  @Override
  protected void paintComponent(Graphics g) {
    paintDepth++;
    try {
      super.paintComponent(g);
    } finally {
      paintDepth--;
    }
  }

  public final int getTreeColumn() {
    return treeColumn;
  }

  /**
   * Both the new and the old tree column are configured again, so each gets the matching renderer
   * and editor type, and widths are recomputed because the tree renderer's required width differs.
   */
  public final void setTreeColumn(int v) {
    if (treeColumn == v) {
      return;
    }
    int old = treeColumn;
    treeColumn = v;
    configureColumn(v);
    configureColumn(old);

    refreshRenderers();
    doLayout();
    repaint();
  }

  /**
   * Requires the definition's TableColumn link, which setDataModel sets first. The tree column
   * gets a TreeTableCell and an AutoWidthCellEditor; other columns get a CellRenderer and a
   * FixedWidthCellEditor. A column whose definition has no renderer gets no editor.
   */
  private void configureColumn(int column) {
    ColumnDefinition columnInfo = dataModel.getColumn(column);
    TableColumn c = columnInfo.tableColumn;
    AbstractCellRenderer<T> cellRenderer = column == treeColumn ?
        new TreeTableCell<T>(this, columnInfo.valueType) : new CellRenderer<T>(this, columnInfo.valueType);
    columnRenderers.set(column, cellRenderer);
    c.setCellRenderer(cellRenderer);
    if (columnInfo.renderer != null) {
      if (column == treeColumn) {
        c.setCellEditor(new AutoWidthCellEditor<T>(this, columnInfo.renderer));
      } else {
        c.setCellEditor(new FixedWidthCellEditor<T>(this, columnInfo.renderer, column));
      }
    } else {
      c.setCellEditor(null);
    }
  }

  /**
   * Every table row carries its node in model column 0, and the data model unwraps it into the
   * node value.
   */
  public final T getRowValue(int row) {
    Object raw = getModel().getValueAt(row, 0);
    return dataModel.unwrap(raw);
  }

  public final int getRowForPath(@NotNull TreePath path) {
    return tree.getRowForPath(path);
  }

  /**
   * Builds the path from the data model, not from the tree, so it is available whatever the tree's
   * row mapping is.
   */
  @NotNull
  public final TreePath getPathForRow(int row) {
    T node = getRowValue(row);
    return dataModel.getPath(node);
  }

  @NotNull
  private ArrayList<TreePath> getSelectedPaths() {
    ArrayList<? extends T> selectedValues = getSelectedValues();
    ArrayList<TreePath> retVal = new ArrayList<TreePath>(selectedValues.size());
    for (int j = 0, selectedValuesSize = selectedValues.size(); j < selectedValuesSize; j++) {
      retVal.add(dataModel.getPath(selectedValues.get(j)));
    }
    return retVal;
  }

  /**
   * Rows beyond the current row count and rows with a null value are skipped, so the list can be
   * shorter than getSelectedRows.
   */
  @NotNull
  public final ArrayList<? extends T> getSelectedValues() {
    EdtCheck.check();
    int[] selectedRows = getSelectedRows();
    ArrayList<T> nodes = new ArrayList<T>(selectedRows.length);
    int rowCount = getRowCount();
    for (int row : selectedRows) {
      if (row < 0) {
        Asserts.fail();
      }
      if (row < rowCount) {
        T rowValue = getRowValue(row);
        if (rowValue != null) {
          nodes.add(rowValue);
        }
      }
    }
    return nodes;
  }

  /**
   * Null when nothing or more than one row is selected.
   */
  @Nullable
  public T getSingleSelected() {
    ArrayList<? extends T> nodes = getSelectedValues();
    return nodes.size() == 1 ? nodes.get(0) : null;
  }

  @NotNull
  public T requireSingleSelected() {
    T value = getSingleSelected();
    if (value == null) {
      Asserts.fail();
    }
    return value;
  }

  /**
   * Negative indices fail an assertion; an index with no tree row, as in an empty table, leaves
   * the selection unchanged.
   */
  public void selectRow(int rowIndex) {
    if (rowIndex < 0) {
      Asserts.fail();
    }
    TreePath path = tree.getPathForRow(rowIndex);
    if (path != null) {
      setSelectedPaths(new TreePath[]{path});
    }
  }

  public final void selectValue(T value) {
    setSelectedPaths(new TreePath[]{dataModel.getPath(value)});
  }

  /**
   * A path is selected only if it or one of its ancestors currently has a row; the path itself,
   * not the visible ancestor, is selected. The first such path replaces the selection and later
   * ones are added, so if none qualify the old selection stays. The lead is set to the first path
   * in any case.
   */
  private void setSelectedPaths(@NotNull TreePath[] list) {
    Asserts.arrayFilled(list);

    AdjustableSelectionModel selectionModel = getNodeSelectionModel();
    boolean first = true;
    for (TreePath path : list) {
      TreePath visiblePath = path;
      while (true) {
        if (visiblePath == null) {
          break;
        }
        if (tree.getRowForPath(visiblePath) != -1) {
          break;
        }
        visiblePath = visiblePath.getParentPath();
      }
      if (visiblePath != null) {
        if (first) {
          selectionModel.setSelectionPath(path);
          first = false;
        } else {
          selectionModel.addSelectionPath(path);
        }
      }
    }
    if (list.length > 0) {
      tree.setLeadSelectionPath(list[0]);
    }
  }

  public final boolean isValueExpanded(T value) {
    TreePath p = dataModel.getPath(value);
    return tree.isExpanded(p);
  }

  public final boolean isPathExpanded(@NotNull TreePath path) {
    return tree.isExpanded(path);
  }

  @SuppressWarnings("unchecked")
  @NotNull
  public final ArrayList<TreePath> getExpandedLeafPaths() {
    ArrayList<TreePath> expandedLeafPaths = new ArrayList<TreePath>();
    ArrayList<TreePath> paths = new ArrayList<TreePath>();
    paths.add(dataModel.getRootPath());
    while (!paths.isEmpty()) {
      TreePath path = paths.remove(paths.size() - 1);
      if (tree.isExpanded(path)) {
        Object node = dataModel.getObject(path);
        T[] children = dataModel.getChildren((T) node);
        boolean hasExpandedChildren = false;
        for (T child : children) {
          TreePath cp = path.pathByAddingChild(child);
          if (tree.isExpanded(cp)) {
            hasExpandedChildren = true;
            paths.add(cp);
          }
        }
        if (!hasExpandedChildren) {
          expandedLeafPaths.add(path);
        }
      }
    }
    return expandedLeafPaths;
  }

  /**
   * The single value goes into an array typed by emptyNodes, since a generic array cannot be
   * created directly. The expansion event for its path is fired after the update closes.
   */
  public final void expandValue(T value) {
    ArrayList<T> values = new ArrayList<T>(1);
    values.add(value);
    expandValues(values.toArray(dataModel.emptyNodes));
    tree.fireTreeExpanded(dataModel.getPath(value));
  }

  /**
   * A leaf is not expandable, so its parent is expanded instead, which makes the leaf visible. All
   * expansions share one update, so any pending root expansion event fires once at the end.
   */
  @SafeVarargs
  public final void expandValues(@NotNull T ... values) {
    beginUpdate();
    try {
      for (T value : values) {
        boolean leaf = dataModel.isLeaf(value);
        if (value != null) {
          Object finalValue = leaf ? dataModel.getParent(value) : value;
          tree.expandPath(dataModel.getPath((T) finalValue));
        }
      }
    } finally {
      endUpdate();
    }
  }

  public void expandTwoLevels() {
    expandToDepth(null, 2);
  }

  public void expandAll() {
    expandToDepth(null, Integer.MAX_VALUE);
  }

  /**
   * Expands the given paths within a single update.
   */
  private void expandPaths(@NotNull ArrayList<TreePath> paths) {
    beginUpdate();
    try {
      paths.forEach(tree::expandPath);
    } finally {
      endUpdate();
    }
  }

  /**
   * Returns true, if node or some child was expanded
   */
  public final boolean expandToDepth(T node, int depth) {
    if (depth < 0) {
      Asserts.fail();
    }
    beginUpdate();
    try {
      if (depth == 0) {
        return false;
      }

      T[] children = dataModel.getChildren(node);
      if (children.length == 0) {
        return false;
      }
      boolean expanded = false;
      for (T child : children) {
        boolean x = expandToDepth(child, depth - 1);
        expanded |= x;
      }
      if (!expanded) {
        tree.expandPath(dataModel.getPath(node));
      }
      return true;
    } finally {
      endUpdate();
    }
  }

  public boolean isUpdating() {
    return updateDepth > 0;
  }

  /**
   * Calls nest; every beginUpdate must be matched by endUpdate, and a negative depth fails an
   * assertion.
   */
  public final void beginUpdate() {
    if (updateDepth < 0) Asserts.fail();
    updateDepth++;
  }

  public final void endUpdate() {
    updateDepth--;
    if (updateDepth < 0) {
      Asserts.fail();
    }
    // When the outermost update closes with expansions pending, one expansion event for the root
    // path is fired in their place.
    if (updateDepth == 0 && pendingExpand > 0) {
      pendingExpand = 0;
      TreePath path = dataModel.getRootPath();
      tree.fireTreeExpanded(path);
    }
  }

  public final void collapseValue(@NotNull T value) {
    tree.collapsePath(dataModel.getPath(value));
  }

  /**
   * Each deepest expanded path is collapsed, and then the root is expanded again so the top level
   * stays listed.
   */
  public final void collapseAll() {
    EdtCheck.check();
    ArrayList<TreePath> path = getExpandedLeafPaths();
    path.forEach(tree::collapsePath);
    tree.expandPath(dataModel.getRootPath());
  }

  /**
   * Reports false whenever root handles are hidden; otherwise true if any top-level node is not a
   * leaf.
   */
  public boolean hasExpandableChildren() {
    if (!tree.getShowsRootHandles()) {
      return false;
    }
    T[] children = dataModel.getChildren(null);
    for (T child : children) {
      if (!dataModel.isLeaf(child)) {
        return true;
      }
    }
    return false;
  }

  public final boolean isBatching() {
    return batchDepth > 0;
  }

  /**
   * Only counts nesting; unlike endUpdate, nothing is fired or checked when the count returns to
   * zero.
   */
  public final void beginBatch() {
    batchDepth++;
  }

  public final void endBatch() {
    batchDepth--;
  }

  public final boolean isIdle() {
    return !isBatching() && !isUpdating();
  }

  /**
   * The reset runs inside runBatch, so expansion and selection are restored afterwards.
   */
  public final void refreshTree() {
    EdtCheck.check();
    runBatch(() -> dataModel.reset());
  }

  @Override
  public final void updateUI() {
    super.updateUI();
    if (tree != null) {
      tree.updateUI();
    }
    LookAndFeel.installColorsAndFont(this, "Tree.background", "Tree.foreground", "Tree.font");
    applyDefaultFont(this);
    updateRowHeight();
  }

  private void updateRowHeight() {
    Font f = getFont();
    if (f == null) Asserts.fail();
    FontMetrics fm = getFontMetrics(f);
    // Font height plus 2 px above and 2 px below; a 16 px font line gives 20 px rows.
    int height = fm.getHeight() + 2 + 2;
    setRowHeight(height);
  }

  @Override
  public final void setRowHeight(int v) {
    super.setRowHeight(v);
    if (tree != null && tree.getRowHeight() != v) {
      tree.setRowHeight(getRowHeight());
    }
  }

  public final void setBooleanOption(boolean v) {
   // Stores the flag per tree in ThemedTreeUI.lineVisibility.
   ThemedTreeUI.lineVisibility.set(tree, v);
  }

  /**
   * The icon is stored as the tree's collapsed-node icon, the one shown on nodes that can be
   * expanded; setCollapseIcon stores the expanded-node icon.
   */
  public void setExpandIcon(@NotNull Icon icon) {
    ThemedTreeUI.collapsedIcons.set(tree, icon);
  }

  public void setCollapseIcon(@NotNull Icon icon) {
    ThemedTreeUI.expandedIcons.set(tree, icon);
  }

  // Callers name the accessors above in several ways; each alias below is one of them.

  public final T getSelectedNode() {
    return getSingleSelected();
  }

  public final T getFocusedNode() {
    return getSingleSelected();
  }

  public final void selectNode(T value) {
    selectValue(value);
  }

  public final void refresh() {
    refreshTree();
  }

  public final ColumnHeader<T> getHeaderComponent() {
    return getHeader();
  }

  public final void setCollapsedIcon(@NotNull Icon icon) {
    setExpandIcon(icon);
  }

  public final void setExpandedIcon(@NotNull Icon icon) {
    setCollapseIcon(icon);
  }

  public final void setColumnSelectable(boolean selectable) {
    setColumnSelectionAllowed(selectable);
  }

  public final void setMainColumnCheckBoxVisible(boolean visible) {
    setShowRootHandles(visible);
  }

  /**
   * Shows vertical grid lines and leaves 1 px between columns for them; horizontal spacing stays 0
   * as set in the constructor.
   */
  public void setGridStyle() {
    setShowVerticalLines(true);
    setIntercellSpacing(new Dimension(1, 0));
  }

  @NotNull
  public final JTree getTree() {
    return this.tree;
  }

  @NotNull
  public MarkingMode getMarkMode() {
    if (markMode != null) {
      return markMode;
    } else if (!EdtCheck.headless && isShowing()) {
      markMode = ContextFactory.current().getContext(this).getCostType() == CostType.CPU
          ? MarkingMode.MARK_ADAPTIVE_TRACING : MarkingMode.OTHER;
      return markMode;
    } else {
      return MarkingMode.MARK_ADAPTIVE_TRACING;
    }
  }

  public void setMarkMode(@NotNull MarkingMode value) {
    markMode = value;
  }

  /**
   * Empty hook; subclasses may override it.
   */
  protected void validateSource(@NotNull ActionGroup<UiContext> group) {
  }

  public final boolean isColoringEnabled() {
    return rowColoring;
  }

  public final void setColoringEnabled(boolean value) {
    rowColoring = value;
  }

  /**
   * With colouring off, every row is passed to the theme as row 0, so all rows share one base
   * colour; the hover flag still uses the real row.
   */
  public final Color getRowColor(int row, boolean selected) {
    return LafTheme.TABLE.resolveRowColor(rowColoring ? row : 0, selected, row == hoveredRow);
  }

  public final int getHoveredRow() {
    return hoveredRow;
  }

  /**
   * Both the old and the new row are repainted; repaintRow ignores -1 and other out-of-range rows.
   */
  public final void setHoveredRow(int v) {
    int old = hoveredRow;
    if (old == v) {
      return;
    }
    hoveredRow = v;
    repaintRow(old);
    repaintRow(v);
  }

  @NotNull
  public final SearchController<T> getKeyNavigator() {
    return keyNavigator;
  }

  /**
   * Repaints the full table width for the row's height rather than one cell, so the whole row's
   * background changes.
   */
  private void repaintRow(int row) {
    if (row < 0 || row >= getRowCount()) {
      return;
    }
    Rectangle rectangle = getCellRect(row, 0, true);
    repaint(0, rectangle.y, getWidth(), rectangle.height);
  }
}
