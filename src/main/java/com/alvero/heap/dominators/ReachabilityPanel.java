/*
 * Swing panel that shows how a set of objects divides among reachability scopes in a table. The
 * constructor builds the row list, then the table over it, a scroll pane filling the grid, an
 * optional checkbox for empty scopes, a popup menu and a registered context source. A shared
 * preference decides whether empty scopes are listed, and toggling the checkbox refreshes the
 * table.
 */
package com.alvero.heap.dominators;

import com.alvero.actions.ExpandMode;
import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.SnapshotObject;
import com.alvero.settings.BooleanPreference;
import com.alvero.ui.Anchor;
import com.alvero.ui.Fill;
import com.alvero.ui.LayoutConstraints;
import com.alvero.ui.PopupMenus;
import com.alvero.ui.SwingUtil;
import com.alvero.n.actions.ActionGroups;
import com.alvero.n.binding.ContextRegistry;
import com.alvero.export.ExportName;
import com.alvero.n.allocations.ObjectRecord;
import com.alvero.treetable.TableScrollPane;
import com.alvero.treetable.TreeTable;
import com.alvero.views.TabContentSource;
import org.jetbrains.annotations.NotNull;

import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JPanel;

public final class ReachabilityPanel extends JPanel implements TabContentSource<ObjectRecord> {
  final SnapshotObject objectSet;
  final HeapSnapshot heap;

  private final TreeTable<ObjectRecord> table;

  public static final boolean enabled = true;

  public ReachabilityPanel(
      HeapSnapshot heap, SnapshotObject objects) {
    super(new GridBagLayout());

    this.heap = heap;
    this.objectSet = objects;

    ScopeRowList lister = new ScopeRowList(this);
    table =
        new ReachabilityTable(this, lister, "reachability", "No objects to show",
            new ExportName("Reachability scope"));

    table.setShowRootHandles(false);

    add(new TableScrollPane(table), new LayoutConstraints(0, 0, 1, 1, 1, 1, Anchor.CENTER, Fill.BOTH));

    // hasEmptyGroup is set only while rows are computed. The checkbox therefore appears only if
    // that computation has already run by this point and found an empty scope.
    if (lister.hasEmptyGroup) {
      add(showEmptyOption.bindCheckBox(SwingUtil.checkBox("Show _empty scopes"), e -> table.refreshTree()),
          new LayoutConstraints(0, 1, 1, 1, 0, 0, Anchor.WEST, Fill.NONE, new Insets(3, 5, 3, 0)));
    }

    PopupMenus.setPopupMenu(table, ActionGroups.memPopupGroup(ExpandMode.NO_EXPAND_FOR_A_LIST));

    // Context lookups on this panel are answered by the data source, which needs the table built
    // above.
    ContextRegistry.addContext(this, new ReachabilityDataSource(this, table));
  }

  /**
   * Defaults to true, so empty scopes are shown until the box is unticked. The row filter reads
   * this preference on each check.
   */
  static final BooleanPreference showEmptyOption = new BooleanPreference("reachability-scope.show-empty", true);

  @Override
  public @NotNull JComponent createComponent() {
    return this;
  }

  @Override
  public @NotNull TreeTable<ObjectRecord> getContext() {
    return table;
  }

  /**
   * Casts without checking, so callers must pass a record whose target is a scope entry.
   */
  static @NotNull ScopeEntry entryOf(@NotNull ObjectRecord sample) {
    return (ScopeEntry) sample.target;
  }
}
