/*
 * Turns hover on the trend charts into a build selection. Each new hovered time point is mapped
 * through the TimelineModel to the item at that time, and BuildsView.selectBuild then selects that
 * item.
 */
package com.alvero.youmonitor.n.builds;

import com.alvero.obfuscator.timeline.SelectionListener;
import com.alvero.obfuscator.timeline.SelectionModel;
import com.alvero.obfuscator.timeline.TimePoint;
import com.alvero.youmonitor.dashboard.TimelineModel;

class TrendSelectionListener implements SelectionListener {
  final TrendsPanel panel;
  final BuildsView dashboard;
  final TimelineModel targetResolver;

  public TrendSelectionListener(
      TrendsPanel panel, BuildsView dashboard, TimelineModel targetResolver) {
    this.panel = panel;
    this.dashboard = dashboard;
    this.targetResolver = targetResolver;
  }

  @Override
  public void onHoveredChanged(SelectionModel dispatcher, TimePoint newPoint, TimePoint oldPoint) {
    if (dispatcher == null) {
      throw new IllegalArgumentException();
    }
    // A null new point is ignored, so the current build selection stays as it was.
    if (newPoint != null) {
      dashboard.selectBuild(targetResolver.getItemAt(newPoint.time));
    }
  }
}
