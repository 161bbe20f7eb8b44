package com.alvero.treetable;

final class TreeStateHolder<T> {
  private final ExpandedStateSnapshot<T> nodes2;
  final SelectionRestorer<T> selectionHandler;

  /**
   * State is captured at construction.
   */
  public TreeStateHolder(TreeTable<T> model, boolean keepSorting) {
    if (model == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    nodes2 = new ExpandedStateSnapshot<>(model, keepSorting);
    selectionHandler = new SelectionRestorer<>(model);
  }

  /**
   * Expansion and sort are restored before selection, so the selection targets rows that exist
   * again.
   */
  public void restore() {
    nodes2.restore();
    selectionHandler.restore();
  }
}
