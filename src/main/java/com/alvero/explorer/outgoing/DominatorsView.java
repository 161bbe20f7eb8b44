/*
 * Builds the dominators tab: a tree table over DominatorsTree inside a scroll pane, with
 * auto-expansion, a BiggestObjectsProvider for context lookups and the memory popup menu. The
 * scroll pane is built once and returned by createComponent, while getContext exposes the table
 * itself.
 */
package com.alvero.explorer.outgoing;

import com.alvero.actions.ExpandMode;
import com.alvero.export.ExportName;
import com.alvero.heap.model.Columns;
import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.IndexPair;
import com.alvero.n.actions.ActionGroups;
import com.alvero.n.binding.ContextRegistry;
import com.alvero.n.r.retention.RetainedSnapshot;
import com.alvero.treetable.TableScrollPane;
import com.alvero.treetable.TreeTable;
import com.alvero.ui.PopupMenus;
import com.alvero.ui.TreeAutoExpander;
import com.alvero.views.TabContentSource;
import org.jetbrains.annotations.NotNull;

import javax.swing.JComponent;

/**
 * Presents objects that retain most of memory in the snapshot ("dominators' list")
 */
public final class DominatorsView implements TabContentSource<Columns> {

  @NotNull private final JComponent view;
  @NotNull final TreeTable<Columns> table;
  @NotNull final HeapSnapshot snapshot;
  @NotNull final RetainedSnapshot dominators;

  public DominatorsView(@NotNull HeapSnapshot snapshot, @NotNull RetainedSnapshot dominators, @NotNull ExportName exportName, @NotNull String description) {
    this.snapshot = snapshot;
    this.dominators = dominators;
    // snapshot and dominators must be set first, since the model's constructor reads both to build
    // its columns.
    DominatorsTree treeModel = new DominatorsTree(this, null);
    table = new TreeTable<Columns>(treeModel, "dominators", description, exportName);
    TableScrollPane scrollPane = new TableScrollPane(table);
    TreeAutoExpander.install(table);
    // The provider reads table only at lookup time, so it sees the table assigned just above.
    ContextRegistry.addContext(table, new BiggestObjectsProvider(this, null));
    PopupMenus.setPopupMenu(table, ActionGroups.memPopupGroup(ExpandMode.EXPAND_SELECTED));
    view = scrollPane;
  }

  @NotNull
  @Override
  public final JComponent createComponent() {
    return view;
  }

  @NotNull
  @Override
  public final TreeTable<Columns> getContext() {
    return table;
  }

  static int getObjectIndex(@NotNull IndexPair element, @NotNull HeapSnapshot snapshot) {
    int source = element.getSource();
    int target = element.getTarget();
    // Target -1 marks a direct object: IndexPair(12, -1) gives 12, while IndexPair(12, 3) gives
    // snapshot.getReference(12, 3).
    return (target != -1 ? snapshot.getReference(source, target) : source);
  }
}
