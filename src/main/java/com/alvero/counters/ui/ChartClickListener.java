/*
 * Turns a mouse release inside a chart into a selection of that chart. The chart is selected and
 * scrolled to in the tree, stored in the selection reference shared with TreeSelectionHandler, and
 * marked in the panel.
 */
package com.alvero.counters.ui;

import com.alvero.ui.SwingUtils;
import com.alvero.util.ObjectRef;
import org.jetbrains.annotations.NotNull;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ChartClickListener extends MouseAdapter {
  @NotNull final ObjectRef<ChartPart> selected;
  @NotNull final ChartListPanel panel;

  ChartClickListener(ChartListPanel owner, ObjectRef<ChartPart> selected) {
    panel = owner;
    this.selected = selected;
  }

  @Override
  public void mouseReleased(MouseEvent e) {
    // Walks up the parent chain from the clicked component, so a click on a nested child still
    // finds its enclosing ChartPanel; the first one found wins.
    for (Component o = e.getComponent(); o != null; o = o.getParent()) {
      if (o instanceof ChartPanel) {
        ChartPanel chart = (ChartPanel) o;
        panel.tree.selectValue(chart);
        SwingUtils.ensureLeadRowVisible(panel.tree);
        selected.setValue(chart);
        panel.markSelected(chart);
        break;
      }
    }
  }
}
