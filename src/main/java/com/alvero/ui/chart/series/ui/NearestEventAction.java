/*
 * Context-menu action that maps the popup point's x to a time and asks EventNavigator to show the
 * session's event at that time. beforeAction enables it only when the events view is available and
 * the snapshot type is not HPROF_VANILLA. Both overrides cast the context to ViewContext, so
 * callers must pass one.
 */
package com.alvero.ui.chart.series.ui;

import com.alvero.actions.EventsView;
import com.alvero.actions.RecentSessionAction;
import com.alvero.chart.series.CurveChart;
import com.alvero.heap.model.HeapFormat;
import com.alvero.n.binding.ContextKey;
import com.alvero.n.binding.UiContext;
import com.alvero.n.binding.ViewContext;
import com.alvero.n.calltree2.EventNavigator;
import com.alvero.snapshot.SampleBlock;
import com.alvero.snapshot.SnapshotDatabase;

import java.awt.Point;

public final class NearestEventAction extends RecentSessionAction {
  private final SnapshotDatabase session;
  private final CurveChart<?> model;

  public NearestEventAction(final SnapshotDatabase session, final CurveChart<SampleBlock> model) {
    if (session == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (model == null) throw new IllegalArgumentException("Parameter 2 must not be null");
    this.session = session;
    this.model = model;
    setName("Nearest Event in Timeline");
  }

  public void jumpToNearestEvent(ViewContext ctx) {
    if (ctx == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    final Point pt = ctx.getRequiredValue(ContextKey.POPUP_INVOCATION_POINT);
    final long time = model.getTimeScale().tickToTime(pt.x);
    // The chart time is multiplied by 1,000,000, the inverse of TooltipRenderer's division, e.g.
    // 5,000 becomes 5,000,000,000.
    EventNavigator.showEventAt(session, time * 1000 * 1000);
  }

  public void updateEnabled(ViewContext ctx) {
    if (ctx == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    setEnabled(EventsView.isAvailable(ctx) && session.getSnapshotType() != HeapFormat.HPROF_VANILLA);
  }

  @Override
  public void performAction(UiContext context) {
    if (context == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    jumpToNearestEvent((ViewContext) context);
  }

  @Override
  public void beforeAction(UiContext context) {
    if (context == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    updateEnabled((ViewContext) context);
  }
}
