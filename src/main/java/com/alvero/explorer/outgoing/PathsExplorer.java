/*
 * Builds the incoming-references view of a heap snapshot in one of two modes. The first is a list
 * of given objects whose referrers are expanded on demand; the second shows the paths from one
 * filtered object set to another. In path mode, computePaths gives PathFinder an IgnoreRefFilter
 * that reads this explorer's filter, isFinalizer and ignoredRefs, and PathsTableModel turns the
 * result into rows. One shared refresher recomputes paths whenever the show count, the soft/weak
 * checkbox or the ignored list changes. PathsHintProvider exposes selection-derived values to
 * actions.
 */
package com.alvero.explorer.outgoing;

import com.alvero.actions.ExpandMode;
import com.alvero.calltree.NamedItem;
import com.alvero.export.ExportName;
import com.alvero.heap.model.Columns;
import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.IndexPair;
import com.alvero.heap.model.PathFinder;
import com.alvero.heap.model.Reachability;
import com.alvero.heap.model.ReferenceFilter;
import com.alvero.heap.model.SnapshotObject;
import com.alvero.query.filter.Filter;
import com.alvero.settings.BooleanPreference;
import com.alvero.settings.IntPreference;
import com.alvero.snapshot.ConfigProperties;
import com.alvero.treetable.ColumnDefinition;
import com.alvero.treetable.TableScrollPane;
import com.alvero.treetable.TreeTable;
import com.alvero.ui.Anchor;
import com.alvero.ui.Fill;
import com.alvero.ui.FormBuilder;
import com.alvero.ui.HelpHint;
import com.alvero.ui.HelpTopics;
import com.alvero.ui.ItemComboBox;
import com.alvero.ui.LayoutConstraints;
import com.alvero.ui.PopupMenus;
import com.alvero.ui.SwingUtil;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.TableListener;
import com.alvero.ui.TreeAutoExpander;
import com.alvero.n.actions.ActionGroups;
import com.alvero.n.binding.ContextRegistry;
import com.alvero.views.TabContentSource;

import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class PathsExplorer implements TabContentSource {
  public static final HelpHint HEADER = new HelpHint(HelpTopics.paths, "Working with Paths");
  /**
   * Number of paths to request; the combo box and ShowCountListener share it, and it defaults to
   * one (shown as "Shortest path").
   */
  static final IntPreference SHOW_COUNT_SETTING = new IntPreference("rev-paths-explorer.path-count", 1);

  private static final String EXPLORER_ID = "incoming-ref-explorer";

  private static final BooleanPreference IGNORE_SOFT_WEAK_SETTING =
          new BooleanPreference("paths.ignore-soft-weak-refs", true);
  /**
   * Caps how many referring objects PathSearch collects when one row is expanded; it is read once
   * from configuration with a default of 500.
   */
  static final int REFERRER_LIMIT = ConfigProperties.getInt("yjp.incoming-refs.referrer.limit", 500);
  // how many elements to process in the array object, if it has large number of occurrences of the referrer
  private static final int ARRAY_ELEMENT_LIMIT = ConfigProperties.getInt("yjp.incoming-refs.array.element.limit", 20);
  public final HeapSnapshot heap;
  private final JComponent view;
  protected final TreeTable<Columns> table;
  final int[] objectIds;
  final boolean rootItself;
  protected final PathsTableModel model;
  /**
   * Set only in path mode, from the target set; it selects the "unreachable" message when no paths
   * are found.
   */
  boolean unreachable;
  final boolean twoObjectMode;
  private final TableListener options;
  final ReferenceFilter filter;
  /**
   * Live list of references the user excluded. IgnoreRefFilter reads it during each path
   * computation, and the toolbar actions add to it, pop from it and clear it.
   */
  final ArrayList<IndexPair> ignoredRefs;
  private final IgnoredRefsPanel ignoredPanel;
  final boolean isFinalizer;

  /**
   * List mode: rows are the given objects, chunked by the model. There is no filter, no ignored
   * panel and no path recomputation.
   */
  public PathsExplorer(HeapSnapshot heap, int[] objectIds, ExportName exportName, String labelColumnName) {
    if (heap == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (objectIds == null) throw new IllegalArgumentException("Parameter 2 must not be null");
    if (labelColumnName == null) throw new IllegalArgumentException("Parameter 4 must not be null");

    this.objectIds = objectIds;
    this.twoObjectMode = false;
    this.options = null;
    filter = null;
    ignoredPanel = null;
    ignoredRefs = new ArrayList<>();
    this.heap = heap;
    // The model is built only after heap and options are set, because its constructor calls back
    // into owner.heap and createColumns().
    model = new PathsTableModel(this, objectIds);
    table = new IncomingRefsTable(this, model, EXPLORER_ID, labelColumnName, exportName);
    view = new TableScrollPane(table);
    TreeAutoExpander.install(table);
    rootItself = false;
    isFinalizer = false;
    ContextRegistry.addContext(table, new PathsHintProvider(this));
    PopupMenus.setPopupMenu(table, ActionGroups.memPopupGroup(ExpandMode.NO_EXPAND_FOR_A_LIST));
  }

  /**
   * Path mode: evaluates both filters and finds paths from the from-set to the to-set. It also
   * adds controls for path count, soft/weak pruning and ignored references.
   */
  public PathsExplorer(
          HeapSnapshot heap,
          Filter fromFilter,
          Filter toFilter,
          TableListener options,
          ReferenceFilter filter
  ) {
    if (heap == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (fromFilter == null) throw new IllegalArgumentException("Parameter 2 must not be null");
    if (toFilter == null) throw new IllegalArgumentException("Parameter 3 must not be null");

    this.heap = heap;
    twoObjectMode = true;
    this.options = options;
    this.filter = filter;
    ignoredRefs = new ArrayList<>();

    SnapshotObject to = toFilter.evaluate(heap);
    SnapshotObject from = fromFilter.evaluate(heap);

    boolean rootItself_ = false;

    // When clearPadding() returns 1, the target is the single object from getFirst(). If the
    // from-set also holds it, it is removed so the search shows paths from other roots, and
    // rootItself adds a note row.
    if (to.clearPadding() == 1) {
      int objectId = to.getFirst();
      if (from.contains(objectId)) {
        from.remove(objectId);
        rootItself_ = true;
      }
      // A finalizer-root target keeps dropped finalizer references through the soft/weak pruning,
      // which is also why the checkbox label below omits "finalizer" in that case.
      isFinalizer = heap.getRootType(objectId) == Reachability.FINALIZER;
    } else {
      isFinalizer = false;
    }
    rootItself = rootItself_;

    objectIds = to.toArray();
    unreachable = to.isUnreachable();

    // setPaths reads unreachable and rootItself, so both must be assigned before this line.
    model = new PathsTableModel(this, computePaths(heap, from, to));
    ExportName exportName = new ExportName("Paths from \"" + fromFilter.describe() + "\" to \"" + toFilter.describe() + "\"");
    exportName.visible = true;
    table = new TreeTable<Columns>(model, EXPLORER_ID, "", exportName);

    // Recomputes paths with the current settings. If the only row was a message such as "No paths
    // found", the new tree is expanded two levels so fresh results are visible.
    Runnable refresher = () -> {
      boolean expand = model.rows.length == 1 && model.rows[0] instanceof NamedItem;
      model.setPaths(computePaths(heap, from, to));
      table.refreshTree();
      if (expand) {
        table.expandTwoLevels();
      }
    };

    JPanel panel = new JPanel(new GridBagLayout());
    // ShortestPathRenderer renders the values 1, 10, 100 and 500 as "Shortest path" or "N shortest
    // paths".
    ItemComboBox showCombo = SwingUtils.createComboBox(new Integer[] {1, 10, 100, 500});
    showCombo.setRenderer(new ShortestPathRenderer());
    showCombo.setSelectedItem(SHOW_COUNT_SETTING.getValue());
    showCombo.addItemListener(new ShowCountListener(this, refresher));

    panel.add(SwingUtil.label("Sho_w ", showCombo),
                 new LayoutConstraints(0, 0, 1, 1, 0, 0, Anchor.WEST, Fill.NONE, new Insets(0, 10, 0, 5)));

    panel.add(showCombo, new LayoutConstraints(1, 0, 1, 1, 1, 0, Anchor.WEST, Fill.NONE));

    ignoredPanel = new IgnoredRefsPanel(this, refresher);

    FormBuilder builder = new FormBuilder(4, 5);

    builder.addFixed(panel).insets(0, 0, 5, 0);
    // The checkbox is offered only without an external filter, since IgnoreRefFilter applies
    // soft/weak pruning only then.
    if (filter == null) {
      JCheckBox ignoreBox = SwingUtil.checkBox(
              isFinalizer ? "I_gnore soft/weak references" : "I_gnore soft/weak/finalizer references");
      IGNORE_SOFT_WEAK_SETTING.bindCheckBox(ignoreBox, v -> refresher.run());

      builder.addFixed(ignoreBox).insets(0, 10, 5, 0);
    }
    builder.addFixed(ignoredPanel).insets(0, 10, 5, 0);
    builder.addStretchCell();
    builder.addVerticalRowSpanning(new TableScrollPane(table)).insets(0, 0, 0, 0);
    view = builder.createPanel();
    view.setBorder(new EmptyBorder(5, 0, 0, 0));

    TreeAutoExpander.install(table);
    ContextRegistry.addContext(table, new PathsHintProvider(this));
    PopupMenus.setPopupMenu(table, ActionGroups.memPopupGroup(ExpandMode.EXPAND_SELECTED));

    if (rootItself && table.getSelectedRow() == 0) {
      table.selectRow(1);
    }
  }

  @Override public final JComponent createComponent() {
    return view;
  }

  @Override public final TreeTable getContext() {
    return table;
  }

  /**
   * Reads the soft/weak and count preferences on every call, so changes take effect on the next
   * refresh. Returns the found paths as an array for PathsTableModel.setPaths.
   */
  private IndexPair[] computePaths(HeapSnapshot heap, SnapshotObject from, SnapshotObject to) {
    ArrayList<IndexPair> paths = new ArrayList<>();
    boolean ignoreSoftWeak = IGNORE_SOFT_WEAK_SETTING.getValue();

    PathFinder.findDisjointPaths(from, to, new IgnoreRefFilter(this, ignoreSoftWeak), heap, SHOW_COUNT_SETTING.getValue(), paths);
    return paths.toArray(new IndexPair[0]);
  }

  protected int getLabelIndex() {
    return twoObjectMode ? 0 : 1;
  }

  /**
   * Builds the name, retained size and shallow size columns; options is null in list mode and is
   * passed as-is to ReferenceLabeler.
   */
  protected ArrayList<ColumnDefinition<Columns>> createColumns() {
    ArrayList<ColumnDefinition<Columns>> columns = new ArrayList<>();

    columns.add(new ColumnDefinition<Columns>("Name", new ObjectComparator(heap), new ReferenceLabeler(heap, options)));
    columns.add(new ColumnDefinition<Columns>("Retained Size", new WeightComparator(this),
            new RetainedSizeBar(heap, 0, false), "Retained size of objects (in bytes)"));
    columns.add(new ColumnDefinition<Columns>("Shallow Size", new ElementSizeComparator(this),
            new ShallowSizeBar(heap, false), "Shallow size of objects (in bytes)"));

    return columns;
  }

  static int getArrayElementLimit() {
    return ARRAY_ELEMENT_LIMIT;
  }
}
