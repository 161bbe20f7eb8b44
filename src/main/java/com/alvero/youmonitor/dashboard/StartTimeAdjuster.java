/*
 * Composite cell that shows a row's duration, as text and as a percent bar measured against a
 * fixed margin. The duration comes from EventTimeProvider.durationOf in the chosen mode. In
 * plain-list mode, rows whose parent is an Event get -1 and are left without text or bar.
 */
package com.alvero.youmonitor.dashboard;

import com.alvero.deadlock.Formats;
import com.alvero.treetable.CellRenderState;
import com.alvero.treetable.FilteredTreeModel;
import com.alvero.ui.cell.renderer.CompositeCell;
import com.alvero.youmonitor.Event;

class StartTimeAdjuster extends CompositeCell
{
  final FilteredTreeModel events;
  final InclusionMode mode;
  /**
   * The value the percent bar treats as 100%, passed in as maxTotal by createDurationColumn.
   */
  final long margin;
  final EventTimeProvider provider;



  public StartTimeAdjuster(EventTimeProvider provider, FilteredTreeModel events, InclusionMode mode, long margin)
  {
    super();

    this.provider = provider;
    this.events = events;
    this.mode = mode;
    this.margin = margin;
  }


  @Override
  protected void bindValue(CellRenderState state)
  {
    if (state == null) throw new IllegalArgumentException("Parameter 1 must not be null");

    ProfileNode node = (ProfileNode)state.value;
    long totalTime = computeStart(node);

    if (totalTime < 0)
      return;

    valueRenderer.setText(Formats.formatLongDuration(totalTime));

    // The bar is filled in proportion to the duration over the margin, so a row whose duration
    // equals the margin shows a full bar.
    percentBar.setValues(totalTime, getMargin());
  }


  private long computeStart(ProfileNode node)
  {
    if (node == null) throw new IllegalArgumentException("Parameter 1 must not be null");

    // This matches the rule in EventDurationPlacer, so both columns leave the same rows empty in
    // plain-list mode.
    if (provider.isPlainList() && events.getParent(node) instanceof Event)
    {
      return -1;
    }

    long n1 = provider.durationOf(mode, events, node);
    return n1;
  }


  private long getMargin()
  {
    return margin;
  }
}
