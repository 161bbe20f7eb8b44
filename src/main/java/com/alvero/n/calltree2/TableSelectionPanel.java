/*
 * Shows a header and a one-column tree of the snapshot's event tables, each with its event count
 * and optional status and "full" markers. The tree's rows come from TableRowModel, which reads
 * this panel's hierarchy, filter, settings and configuring flag. TableTreeUpdater builds the
 * hierarchy and expands the roots. In configuring mode, checkboxes include or exclude a table
 * together with all its descendants in the color settings. Selection changes reach registered
 * SelectionListeners through TableIdAdapter.
 */
package com.alvero.n.calltree2;

import com.alvero.actions.ExpandAction;
import com.alvero.actions.ExpandMode;
import com.alvero.snapshot.EventFilter;
import com.alvero.snapshot.EventTable;
import com.alvero.snapshot.EventTreeIndex;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.ui.Anchor;
import com.alvero.ui.Fill;
import com.alvero.ui.IconCache;
import com.alvero.ui.Icons;
import com.alvero.ui.LayoutConstraints;
import com.alvero.ui.PopupMenus;
import com.alvero.ui.RichLabel;
import com.alvero.ui.Spacing;
import com.alvero.ui.StyledColor;
import com.alvero.n.actions.ActionGroup;
import com.alvero.export.ExportName;
import com.alvero.deadlock.Formats;
import com.alvero.treetable.TableScrollPane;
import com.alvero.treetable.TreeTable;
import com.alvero.util.Assertions;
import com.alvero.util.Asserts;

import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Comparator;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public final class TableSelectionPanel extends JPanel {
  /**
   * Shared by every panel and used as the sort order of the Name column.
   */
  public static final Comparator<EventTable> ROW_ORDER = new TableComparator();
  final SnapshotDatabase session;
  final EventFilter filter;
  /**
   * Holds per-table visibility and colors; the checkboxes read and write them.
   */
  final EventColors settings;
  private final JLabel header;
  final TreeTable<EventTable> tree;
  public final TableScrollPane treeView;
  /**
   * Null until the first refresh, during which the model shows no rows; TableTreeUpdater replaces
   * it on each refresh.
   */
  EventTreeIndex hierarchy;
  /**
   * Controls whether checkboxes are shown and whether rows can be edited.
   */
  boolean configuring;
  private boolean detailed;
  private final ArrayList<SelectionListener> listeners = new ArrayList<SelectionListener>();
  /**
   * When true, the next refresh expands every non-empty root and then clears this flag.
   */
  boolean initialUpdate = true;
  private final StampedRefresher updater;

  public TableSelectionPanel(SnapshotDatabase session, EventFilter filter, EventColors settings) {
    super(new GridBagLayout());
    if (session == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (settings == null) {
      throw new IllegalArgumentException("Parameter 3 must not be null");
    }
    this.session = session;
    // The filter may be null, in which case counts fall back to child counts.
    this.filter = filter;
    this.settings = settings;
    this.tree = new TreeTable<>(new TableRowModel(this), null, "", ExportName.EMPTY);
    this.tree.getHeader().setVisible(false);
    this.tree.setExpandIcon(Icons.rightArrowIcon);
    this.tree.setCollapseIcon(Icons.bottomArrowIcon);
    this.tree.setBooleanOption(false);
    this.tree.setColoringEnabled(false);
    this.header = new JLabel();
    this.updateHeader();
    // The header sits in row 0 at its natural size, while the tree in row 1 takes all extra space
    // through its 1.0 weights.
    this.add(this.header, new LayoutConstraints(0, 0, 1, 1, 0.0D, 0.0D, Anchor.WEST, Fill.NONE, new Insets(5, 10, 4, 10)));
    this.treeView = new TableScrollPane(this.tree);
    this.add(this.treeView, new LayoutConstraints(0, 1, 1, 1, 1.0D, 1.0D, Anchor.CENTER, Fill.BOTH));
    PopupMenus.setPopupMenu(this.tree, ExpandAction.addExpandItems(new ActionGroup(), ExpandMode.EXPAND_COLLAPSE_ALL));
    this.updater = new TableTreeUpdater(this, session, this.tree);
    // The adapter is not stored, because it works through the tree and this panel that it is
    // given.
    new TableIdAdapter(this, this.tree);
  }

  public final void addSelectionListener(final SelectionListener listener) {
    if (listener == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    listeners.add(listener);
  }

  public final void removeSelectionListener(final SelectionListener listener) {
    if (listener == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // Removing a listener that was never added is reported through Asserts.fail.
    if (!listeners.remove(listener)) {
      Asserts.fail();
    }
  }

  void fireSelectionChanged(final EventTable table) {
    // Listeners are called in the order they were added, and a callback must not add or remove
    // listeners, because the ArrayList iterator would then throw ConcurrentModificationException.
    for (SelectionListener listener : listeners) {
      listener.selectionChanged(table);
    }
  }

  private void updateHeader() {
    // The header text tells the user whether the checkboxes are active.
    this.header.setText(this.configuring ? "Configure included tables:" : "Tables:");
  }

  public EventTable getSelection() {
    return tree.getSingleSelected();
  }

  public void setSelection(EventTable table) {
    // Before the first refresh there are no rows to select, so the hierarchy is built first at
    // once.
    if (this.hierarchy == null) {
      this.updater.refresh2();
    }

    tree.selectValue(table);
  }

  final void renderRow(EventTable table, JCheckBox toggle, RichLabel destination, final boolean selected) {
    if (table == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (toggle == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    if (destination == null) {
      throw new IllegalArgumentException("Parameter 3 must not be null");
    }
    // A table with no events gets a disabled, unchecked checkbox even if settings mark it visible.
    int count = this.countOf(table);
    toggle.setVisible(this.configuring);
    toggle.setEnabled(count > 0);
    toggle.setSelected(count > 0 && this.settings.isVisible(table));
    // In detailed mode a status icon comes first, and its start color must be set, since
    // StatusIcon requires one.
    if (detailed) {
      ColorPair tableColors = this.settings.getColors(table);
      if (tableColors.start != null) {
        destination.addIcon(new StatusIcon(tableColors));
        destination.addSpace(Spacing.small);
      } else {
        Assertions.unexpected();
      }
    }

    // Draws the name, grayed when the count is zero, followed by the formatted count in gray
    // parentheses.
    destination.addText(table.getName(), count > 0 ? StyledColor.REGULAR : StyledColor.GRAYED, selected);
    destination.addSpace(Spacing.small);
    destination.addText("(", StyledColor.GRAYED, selected);
    destination.addText(Formats.formatValue(count), StyledColor.GRAYED, selected);
    destination.addText(")", StyledColor.GRAYED, selected);
    // Tables whose name is among the store's topTableNames also get an icon and the "full -
    // recording stopped" notice.
    if (table.store.topTableNames.contains(table.getName())) {
      destination.addSpace(Spacing.small);
      destination.addIcon(IconCache.loadIcon("/table_full.png"));
      destination.addSpace(Spacing.small);
      destination.addText("full - recording stopped", StyledColor.REGULAR, selected);
    }
  }

  int countOf(final EventTable table) {
    if (table == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // With no filter the count is the table's child count; otherwise the filter decides the count.
    return this.filter == null ? table.getChildCount() : this.filter.countFor(table);
  }

  public void includeTable(final EventTable table, final boolean included) {
    if (table == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // A fresh index from the session lets the recursion run even before the first refresh has set
    // hierarchy.
    EventTreeIndex hierarchy = new EventTreeIndex(session);
    this.includeWithChildren(table, hierarchy, included);
    // One settings event is fired after the whole subtree is updated, rather than one per table.
    this.settings.fireSettingsChanged();
  }

  private void includeWithChildren(EventTable table, EventTreeIndex hierarchy, final boolean included) {
    if (table == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    if (hierarchy == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    // Each visited node is marked changed so its checkbox redraws with the new state.
    this.tree.getDataModel().fireNodeChanged(table);
    this.settings.setVisible(table, included);

    // Recursion goes as deep as the table tree, setting every descendant to the same state.
    for (EventTable child : hierarchy.getChildren(table)) {
      this.includeWithChildren(child, hierarchy, included);
    }
  }

  public void setConfiguring(boolean configuring) {
    // Skipping an unchanged value avoids a full tree refresh.
    if (this.configuring == configuring) {
      return;
    }

    this.configuring = configuring;
    this.updateHeader();
    // Checkbox visibility and editability depend on configuring, so every row must be rebuilt and
    // redrawn.
    this.refresh();
  }

  final void refresh() {
    this.tree.refreshTree();
    // Walks every node after rebuilding the tree.
    this.tree.getDataModel().walkAll();
  }

  public void setFirstUpdate(boolean firstUpdate) {
    // Setting this to true makes the next refresh expand all non-empty roots again.
    this.initialUpdate = firstUpdate;
  }

  public void setDetailed(boolean detailed) {
    if (this.detailed == detailed) {
      return;
    }

    this.detailed = detailed;
    // Status icons appear only in detailed mode, so rows must be redrawn.
    this.refresh();
  }
}
