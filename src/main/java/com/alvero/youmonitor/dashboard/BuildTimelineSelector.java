/*
 * Popup-menu action named "Build Timeline" for a timeline chart. When it runs, it asks the owning
 * TimelineBuilder for the event nearest the clicked time, taken from the chart it was built with.
 * It passes that event to the builder's timeline listener. If no event is found or no listener is
 * set, it does nothing.
 */
package com.alvero.youmonitor.dashboard;

import com.alvero.n.binding.UiContext;
import com.alvero.chart.series.CurveChart;
import com.alvero.youmonitor.Event;
import com.alvero.youmonitor.actions.BasePanelAction;
import com.alvero.youmonitor.n.popup.DefaultPopup;
import com.alvero.youmonitor.metrics.Sample;

final class BuildTimelineSelector extends BasePanelAction
{
  private final CurveChart<Sample> panel;
  final TimelineBuilder owner;

  protected BuildTimelineSelector(TimelineBuilder owner, CurveChart panel)
  {
    if (panel == null) throw new IllegalArgumentException("Parameter 1 must not be null");

    this.owner = owner;
    this.panel = panel;

    setName("Build Timeline");
  }


  public void select(DefaultPopup popup)
  {
    if (popup == null) throw new IllegalArgumentException("Parameter 1 must not be null");

    Event event = owner.findNearestEvent(panel, popup);

    if (event != null)
    {
      // The listener is read at the moment of selection, not at construction, so it reflects the
      // builder's current setting.
      if (owner.timelineListener != null) owner.timelineListener.accept(event);
    }
  }


  @Override
  public void performAction(UiContext context)
  {
    if (context == null) throw new IllegalArgumentException("Parameter 1 must not be null");

    // performAction requires a DefaultPopup context; any other UiContext fails the cast with
    // ClassCastException.
    BuildTimelineSelector.this.select((DefaultPopup) context);
  }
}
