/*
 * Keeps the per-part visibility chosen by the user and applies it to the tree rows and the chart
 * components.
 */
package com.alvero.counters.ui;

import com.alvero.treetable.FilteredTreeModel;
import org.jetbrains.annotations.NotNull;

import java.util.HashMap;

final class VisibilityState {
  @NotNull private final HashMap<ChartPart, Boolean> overrides;
  @NotNull final ChartListPanel panel;

  public VisibilityState(ChartListPanel panel) {
    this.panel = panel;
    overrides = new HashMap<ChartPart, Boolean>();
  }

  /**
   * Parts whose isEnabled() is true are never visible; all others are visible unless an explicit
   * false was stored.
   */
  public boolean isChartVisible(@NotNull ChartPart item) {
    if (item.isEnabled()) return false;
    Boolean visible = overrides.get(item);
    if (visible != null) {
      return visible;
    }
    return true;
  }

  public void setChartVisible(@NotNull ChartPart item, boolean visible) {
    overrides.put(item, visible);
    FilteredTreeModel tm = panel.tree.getDataModel();
    // The tree row is refreshed only if the model already holds that part.
    if (tm.isKnown(item)) tm.fireNodeChanged(item);
    if (item instanceof ChartPanel) ((ChartPanel) item).setVisible(isChartVisible(item));
  }
}
