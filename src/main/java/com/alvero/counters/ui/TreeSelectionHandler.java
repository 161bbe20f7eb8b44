/*
 * Reacts to tree selection changes by scrolling to the newly selected chart, unless that part is
 * the one already held in the shared selection reference.
 */
package com.alvero.counters.ui;

import com.alvero.treetable.SelectionSummary;
import com.alvero.treetable.TreeTable;
import com.alvero.util.ObjectRef;
import org.jetbrains.annotations.NotNull;

class TreeSelectionHandler extends SelectionSummary<ChartPart> {
  @NotNull final ObjectRef<ChartPart> selected;
  @NotNull final ChartListPanel panel;

  TreeSelectionHandler(ChartListPanel panel, TreeTable<ChartPart> tree, ObjectRef<ChartPart> selected) {
    super(tree);
    this.panel = panel;
    this.selected = selected;
  }

  @Override
  protected void onValueChanged(ChartPart item) {
    if (item == null) {
      return;
    }
    // A matching part is consumed: the reference is cleared and no scroll happens.
    if (selected.getValue() == item) {
      selected.setValue(null);
    } else {
      panel.showSelected();
    }
  }
}
