/*
 * Captures a tree table's view state and reapplies it later: the expanded nodes, the scroll value
 * of the tree column and, optionally, the sort column and direction. The constructor records
 * everything at once. restore() replays expansion, then sort, then scroll, all inside one
 * beginBatch/endBatch pair. Expansion is stored as path components from model.toPathComponent
 * rather than as node objects, and nodes are matched later by equality of those components. Both
 * capture and replay check for the event dispatch thread through EdtCheck.
 */
package com.alvero.treetable;

import com.alvero.util.Assertions;
import com.alvero.util.EdtCheck;

import java.util.HashSet;

import javax.swing.BoundedRangeModel;

final class ExpandedStateSnapshot<T> {

  TreeTable<T> table;
  /**
   * Set to -1 when the table had no scroll pane; restore() does not apply a scroll value of -1.
   */
  final int scrollValue;
  /**
   * Holds the path components of expanded nodes, plus whatever model.collectNodes adds for each of
   * them.
   */
  final HashSet<Object> expandedNodes;

  private final int sortDirection;
  private final String sortKey;
  private final boolean restoreSort;

  /** Run in edt only. Captures node expansion state, scroll position and sort column of the tree table. */

  public ExpandedStateSnapshot(TreeTable<T> table, boolean restoreSort) {
    if (table == null) throw new IllegalArgumentException ("Parameter 1 must not be null");
    this.table = table;

    TableScrollPane scrollPane = table.getScrollPane();
    if (scrollPane != null) {
      BoundedRangeModel scroll = scrollPane.getScrollBar (table.getTreeColumn()).getModel();
      scrollValue = scroll.getValue();
    } else {
      scrollValue = -1;
    }

    expandedNodes = collectAllExpanded();
    this.restoreSort = restoreSort;

    FilteredTreeModel<T> model = table.getDataModel();
    if (restoreSort) {
      // The sort column index comes from getHeaderRowCount(); an index outside the model's columns
      // stores a null key.
      int sortColumn = table.getHeaderRowCount();
      String name;
      if (sortColumn >= 0 && sortColumn < model.getColumnCount())
        name = model.getColumn(sortColumn).name;
      else
        name = null;
      sortKey = name;
      // Only a stored value of 1 is later passed to sortBy as true; any other value becomes false.
      sortDirection = table.getColumnOffset(sortColumn);
    } else {
      sortKey = null;
      sortDirection = 0;
    }
  }

  /** Run in edt only. Applies node expansion state, sort column and scroll position to the table. */

  public void restore() {
    FilteredTreeModel<T> model = table.getDataModel();
    table.beginBatch();
    try {
      restoreExpansion(expandedNodes);

      if (restoreSort) {
        int sortColumn = -1;
        // Columns are matched by name rather than index, so the saved sort still applies after
        // columns are reordered. The scan starts from the last column, so if names are duplicated
        // the highest index wins.
        if (sortKey != null)
          for (int i = model.getColumnCount()-1; i >= 0; i--)
            if (sortKey.equals(model.getColumn(i).name)) {
              sortColumn = i;
              break;
            }
        // If no name was saved, or the saved name no longer exists, the table falls back to its
        // default sort.
        if (sortColumn != -1)
          table.sortBy(sortColumn, sortDirection == 1);
        else
          table.sortByDefaultColumn();
      }

      TableScrollPane scrollPane = table.getScrollPane();
      if (scrollPane != null && scrollValue != -1) {
        BoundedRangeModel scroll = scrollPane.getScrollBar(table.getTreeColumn()).getModel();
        int targetValue = scrollValue;
        int viewportBound = scroll.getExtent();
        int maximum = scroll.getMaximum();
        // Clamps the value so the viewport does not run past the end. Example: value 900, extent
        // 200 and maximum 1000 give 1100 >= 1000, so 800 is set.
        if (targetValue + viewportBound >= maximum) {
          targetValue = maximum - viewportBound;
        }
        scroll.setValue(targetValue);
      } else {
        Assertions.fail();
      }
    } finally {
      table.endBatch();
    }
  }

  private void collectExpanded(HashSet<Object> expandedNodes, T node) {
    if (expandedNodes == null) throw new IllegalArgumentException ("Parameter 1 must not be null");
    if (node == null) throw new IllegalArgumentException ("Parameter 2 must not be null");
    FilteredTreeModel<T> model = table.getDataModel();
    // Recursion stops at collapsed nodes, so descendants of a collapsed node are never recorded,
    // even if they are themselves expanded.
    if (!table.isPathExpanded(model.getPath(node))) return;
    expandedNodes.add (model.toPathComponent(node));
    model.collectNodes(expandedNodes, node);
    for (Object child : model.getChildren(node)) {
      collectExpanded (expandedNodes, (T)child);
    }
  }

  private HashSet<Object> collectAllExpanded() {
    EdtCheck.check();
    HashSet<Object> expandedNodes = new HashSet<>();
    for (Object node : table.getDataModel().getRootNodes())
      collectExpanded (expandedNodes, (T)node);
    if (expandedNodes == null) throw new IllegalStateException("Method must not return null");
    return expandedNodes;
  }

  private void restoreExpansion(HashSet<Object> expandedNodes) {
    if (expandedNodes == null) throw new IllegalArgumentException ("Parameter 1 must not be null");
    EdtCheck.check();
    table.beginUpdate();
    try {
      expandMatching(expandedNodes, null);
    } finally {
      table.endUpdate();
    }
  }

  /**
   * Expands the given node's path, then recurses only into children whose path component is in the
   * saved set. A child that is absent stays collapsed, and its subtree is not visited.
   */
  private void expandMatching(HashSet<Object> expandedNodes, T node) {
    FilteredTreeModel<T> model = table.getDataModel();
    table.getTree().expandPath(model.getPath(node));
    for (Object childValue : model.getChildren(node)) {
      if (expandedNodes.contains(model.toPathComponent((T) childValue))) {
        expandMatching(expandedNodes, (T)childValue);
      }
    }
  }
}
