/*
 * Takes an ExpandedStateSnapshot and a SelectionRestorer of one table at construction, and
 * restore() replays the snapshot before the restorer.
 */
package com.alvero.treetable;

final class TreeStateHolder<T> {
  final ExpandedStateSnapshot<T> sorting;
  final SelectionRestorer<T> selectionHandler;

  public TreeStateHolder(TreeTable<T> model, boolean keepSorting) {
    if (model == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    sorting = new ExpandedStateSnapshot<>(model, keepSorting);
    selectionHandler = new SelectionRestorer<>(model);
  }

  public void restore() {
    sorting.restore();
    selectionHandler.restore();
  }
}
