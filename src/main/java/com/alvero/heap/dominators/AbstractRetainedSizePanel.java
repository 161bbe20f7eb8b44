/*
 * Base Swing panel that lists groups of heap objects as ObjectRecord rows in a tree table, keyed
 * by subclass-defined GR nodes, with estimated and, when supported, exact retained sizes. The
 * constructor builds the row filter and table, registers RetainedSizeActions as the panel's
 * context, and installs a callout whose Calculate link swaps itself for Continue and Stop links
 * and launches a BiggestFinderThread. The Stop link and removeNotify set the shared cancelled
 * flag, which startBiggestFinder clears before each run. refreshExactSizes copies sizes from the
 * RetainedQueue into rows that still lack a positive retained size, then re-sorts or repaints.
 */
package com.alvero.heap.dominators;

import com.alvero.actions.ExpandMode;
import com.alvero.snapshot.ConfigProperties;
import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.SnapshotObject;
import com.alvero.ui.Anchor;
import com.alvero.ui.Fill;
import com.alvero.ui.HelpHint;
import com.alvero.ui.Hyperlink;
import com.alvero.ui.Icons;
import com.alvero.ui.LayoutConstraints;
import com.alvero.ui.PopupMenus;
import com.alvero.ui.SwingUtil;
import com.alvero.ui.TreeAutoExpander;
import com.alvero.ui.WeakActionListener;
import com.alvero.n.actions.ActionGroups;
import com.alvero.n.allocations.ObjectRecord;
import com.alvero.n.r.retention.RetainedNode;
import com.alvero.n.r.retention.RetainedQueue;
import com.alvero.n.binding.ContextRegistry;
import com.alvero.n.callout.CalloutPanel;
import com.alvero.n.callout.Side;
import com.alvero.export.ExportName;
import com.alvero.ui.laf.LafTheme;
import com.alvero.treetable.ColumnDefinition;
import com.alvero.treetable.FilteredTreeModel;
import com.alvero.treetable.TableScrollPane;
import com.alvero.treetable.TreeTable;
import com.alvero.views.TabContentSource;
import com.alvero.util.Asserts;

import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JPanel;

public abstract class AbstractRetainedSizePanel<GR extends RetainedNode> extends JPanel
    implements TabContentSource<ObjectRecord> {
  /**
   * Read once when the class loads; 10 is used when the configuration has no value for the key.
   */
  static final int exactRetainedSizeMinCount =
      ConfigProperties.getInt("exact.retained.size.min.count", 10);

  protected final HeapSnapshot snapshot;
  protected final SnapshotObject objects;
  protected final TreeTable<ObjectRecord> table;
  final boolean exactSupported;
  /**
   * Null when exactSupported is false, so refreshExactSizes may only run on panels that support
   * exact sizes.
   */
  final RetainedQueue<GR> sizeCalculator; // exact sizes
  final CalloutPanel<JComponent> bottomPanel;
  final long totalSize;
  /**
   * Its rows map links each RetainedNode to its row; both startBiggestFinder and refreshExactSizes
   * walk it.
   */
  final ClassNameFilter rowMap;
  /**
   * Set by the Stop link and by removeNotify, cleared at the start of each startBiggestFinder run.
   */
  boolean cancelled;
  /**
   * The links get these listeners wrapped in WeakActionListener; holding them in fields ties their
   * lifetime to the panel.
   */
  private final ActionListener calculateListener;
  /**
   * Set by the first refresh that re-sorts; after that, force alone no longer triggers a sort.
   */
  private boolean exactCalculated;
  private ActionListener stopListener;
  private ActionListener continueListener;

  public AbstractRetainedSizePanel(String what, HeapSnapshot snapshot, SnapshotObject objects,
      String description, ExportName e) {
    super(new GridBagLayout());

    if (what == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    if (snapshot == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }

    if (objects == null) {
      throw new IllegalArgumentException("Parameter 3 must not be null");
    }

    if (e == null) {
      throw new IllegalArgumentException("Parameter 5 must not be null");
    }

    // A set that is its own root is rejected before any state is stored.
    if (objects.isSelfRoot()) {
      Asserts.fail();
    }

    this.snapshot = snapshot;
    this.objects = objects;

    // isExactSupported, createSizeCalculator and usesBiggestFinder are overridable calls made from
    // this constructor, so subclass overrides run before the subclass's own fields are
    // initialized.
    this.exactSupported = isExactSupported();
    // Created only if exact mode is supported
    this.sizeCalculator = exactSupported ? createSizeCalculator(objects) : null;
    // Retained size of the whole object set, computed once here.
    this.totalSize = this.snapshot.getDominatorComputer().getRetainedSize(objects);
    String contents = what;

    rowMap = new ClassNameFilter(this, contents);
    table = new PanelObjectTable(this, rowMap, description,
        "No class matches the specified pattern", e);

    // A true value makes the table a tree with root handles and auto-expansion and gives its popup
    // the expand-selected mode; false makes it a flat list.
    boolean initialized = usesBiggestFinder();
    if (initialized) {
      table.setShowRootHandles(true);
      TreeAutoExpander.install(this.table);
    } else {
      table.setShowRootHandles(false);
    }

    add(new TableScrollPane(this.table),
        new LayoutConstraints(0, 0, 1, 1, 1.0, 1.0, Anchor.CENTER, Fill.BOTH));
    PopupMenus.setPopupMenu(this.table, initialized ? ActionGroups.memPopupGroup(
        ExpandMode.EXPAND_SELECTED) : ActionGroups.memPopupGroup(ExpandMode.NO_EXPAND_FOR_A_LIST));
    ContextRegistry.addContext(this, new RetainedSizeActions(this, table));

    // With exact sizes, already known exact sizes are filled in and the table sorts by column 3,
    // the column that later carries the callout popup; otherwise it sorts by column 2.
    if (exactSupported) {
      refreshExactSizes(false);
      table.sortBy(3, false);
    } else {
      table.sortBy(2, false);
    }

    // The callout starts out holding only the Calculate link.
    CalloutPanel<JComponent> callout = new CalloutPanel<>(null);
    callout.setBorderColor(LafTheme.BORDER);
    callout.setSide(Side.BOTTOM);
    callout.setPadding(CalloutPanel.DEFAULT_INSETS);
    callout.setArrowSize(19);
    callout.setArrowPosition(0.62);
    callout.setShadowSize(0);
    Hyperlink calculateButton =
        new CalculateExactSizesButton(this, "Calculate exact retained sizes", Icons.startIcon,
            "Calculate exact retained sizes for entries with biggest estimated retained size", null);
    // Each click builds fresh Continue and Stop links in a new panel, replaces the callout content
    // with it and starts the first search right away.
    calculateListener = event -> {
      JPanel panel;
      {
        JPanel panel1 = SwingUtil.panel(new GridBagLayout());
        panel = panel1;
      }
      callout.setContent(panel);

      Hyperlink stopCalculationButton =
          new StopCalculationButton(this, "Stop", Icons.stopIcon, "Stop calculation", null);
      Hyperlink continueCalculationButton = new ContinueCalculationButton(this,
          "Continue calculation", Icons.startIcon,
          "Calculate exact retained sizes for remaining entries with biggest estimated retained size",
          null);
      // Continue reruns the search with the same pair of links.
      continueListener = event1 -> startBiggestFinder(continueCalculationButton,
          stopCalculationButton);
      continueCalculationButton.addHyperlinkListener(new WeakActionListener(continueListener));

      // Stop only raises the shared flag and disables both links; it does not touch the thread
      // object.
      stopListener = event1 -> {
        cancelled = true;
        continueCalculationButton.setEnabled(false);
        stopCalculationButton.setEnabled(false);
      };
      stopCalculationButton.addHyperlinkListener(new WeakActionListener(stopListener));

      panel.add(continueCalculationButton,
          new LayoutConstraints(0, 2, 1, 1, 1.0, 0, Anchor.EAST, Fill.NONE, new Insets(0, 0, 0,
              10)));
      panel.add(stopCalculationButton,
          new LayoutConstraints(1, 2, 1, 1, 0, 0, Anchor.WEST, Fill.NONE));

      callout.setContent(panel);

      // Init biggest finder
      startBiggestFinder(continueCalculationButton, stopCalculationButton);
    };
    calculateButton.addHyperlinkListener(new WeakActionListener(calculateListener));
    callout.setContent(calculateButton);
    bottomPanel = callout;
    // Without exact support the callout is built but never attached to the header.
    if (exactSupported) {
      table.getHeader().addPopup(bottomPanel, 3);
    }
  }

  /**
   * Unreachable or finalizable object sets get no exact retained sizes.
   */
  protected boolean isExactSupported() {
    return !objects.isUnreachableOrFinalizable();
  }

  protected abstract RetainedQueue<GR> createSizeCalculator(SnapshotObject objects);

  protected abstract GR groupAt(int index);

  /**
   * Identity comparison against the dominator tree root of this panel's object set.
   */
  protected boolean isRootGroup(GR group) {
    return group == objects.getDominatorTree().getRoot();
  }

  protected boolean usesBiggestFinder() {
    return false;
  }

  /**
   * The base version rejects null and then throws for any group.
   */
  protected GR[] expandGroup(GR group) {
    if (group == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    throw new UnsupportedOperationException();
  }

  /**
   * Whether a group expands into further groups; only asked of panels that use the biggest finder.
   */
  protected boolean hasChildren(GR group) {
    return true;
  }

  protected abstract HelpHint createHint();

  protected abstract String groupName(GR group);

  protected abstract String groupDescription(GR group);

  protected abstract String groupTooltip(GR group);

  protected abstract void addColumns(ArrayList<ColumnDefinition<ObjectRecord>> definitionList);

  protected void onBiggestCandidatesFound(HashSet<GR> candidates) {
  }

  @Override
  public JComponent createComponent() {
    return this;
  }

  @Override
  public TreeTable<ObjectRecord> getContext() {
    return this.table;
  }

  /**
   * Leaving the component hierarchy raises the cancelled flag, the same flag the Stop link sets.
   */
  @Override
  public void removeNotify() {
    cancelled = true;
    super.removeNotify();
  }

  /**
   * Clears cancelled, enables only Stop, collects the candidate groups and hands them to a new
   * BiggestFinderThread named after this panel's hash code.
   */
  private void startBiggestFinder(Hyperlink continueCalculationButton,
      Hyperlink stopCalculationButton) {
    cancelled = false;
    continueCalculationButton.setEnabled(false);
    stopCalculationButton.setEnabled(true);
    HashSet<GR> candidates = new HashSet<>();
    // Flat-list panels pass an empty candidate set.
    if (usesBiggestFinder()) {
      // rows without an exact size whose parent row is expanded
      Set<Map.Entry<RetainedNode, ObjectRecord>> entrySet = this.rowMap.rows.entrySet();
      for (Map.Entry<RetainedNode, ObjectRecord> entry : entrySet) {
        ObjectRecord value = entry.getValue();
        // A positive retained size means the row already has its exact size; zero or negative rows
        // remain candidates.
        if (value.retainedSize > 0) {
          continue;
        }

        RetainedNode key = entry.getKey();

        FilteredTreeModel tm = table.getDataModel();
        // Only rows the filtered model knows and whose parent row is expanded are queued; a row
        // under a collapsed parent is skipped.
        if (tm.isKnown(value)) {
          ObjectRecord p = (ObjectRecord) tm.getParent(value);
          if (table.isValueExpanded(p)) {
            candidates.add((GR) key);
          }
        }
      }
    }

    new BiggestFinderThread(this,
        "App-BiggestFinder-" + hashCode(), candidates, stopCalculationButton,
        continueCalculationButton).start();
  }

  /**
   * Asks the calculator for each row without a positive size: a row at 0 for which the calculator
   * answers 4096 becomes 4096, while an answer of 0 leaves it at 0 to be asked again next time.
   * Needs sizeCalculator, so exactSupported must be true.
   */
  void refreshExactSizes(boolean force) {
    Set<Map.Entry<RetainedNode, ObjectRecord>> entrySet = rowMap.rows.entrySet();
    for (Map.Entry<RetainedNode, ObjectRecord> entry : entrySet) {
      ObjectRecord value = entry.getValue();
      if (value.retainedSize > 0) {
        continue;
      }

      RetainedNode key = entry.getKey();

      long size = sizeCalculator.retainedSize((GR) key);
      if (size > 0) {
        value.retainedSize = size;
      }
    }

    // re-sort by the retained size column when it is active or on the first forced refresh
    if (table.getHeaderRowCount() == 3 || (force && !exactCalculated)) {
      exactCalculated = true;
      if (!exactSupported) {
        Asserts.fail();
      }
      table.sortBy(3, false);
    } else {
      table.repaint();
    }
  }

  /**
   * The cast to GR is unchecked, so a row whose target is another type fails only where the caller
   * uses the result; a null target throws IllegalStateException here.
   */
  GR groupOf(ObjectRecord row) {
    if (row == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    GR gr = (GR) row.target;
    if (gr == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return gr;
  }
}
