/*
 * Right-aligned cell renderer that takes a row's start time from the EventTimeProvider and formats
 * the value Build.elapsedSince returns for it as a long duration. In plain-list mode that start
 * may be the minimum recorded by an AggregateStats parent rather than the node's own start.
 */
package com.alvero.youmonitor.dashboard;

import com.alvero.ui.AbstractDataRenderer;
import com.alvero.deadlock.Formats;
import com.alvero.treetable.CellRenderState;
import com.alvero.treetable.FilteredTreeModel;
import com.alvero.treetable.HorizontalAlignment;
import com.alvero.util.Asserts;
import com.alvero.youmonitor.Event;
import com.alvero.youmonitor.log.Build;

class EventDurationPlacer extends AbstractDataRenderer
{
  final Build model;
  final FilteredTreeModel events;
  final EventTimeProvider provider;


  public EventDurationPlacer(EventTimeProvider provider_, Build model_, FilteredTreeModel events_)
  {
    super();

    provider = provider_;
    model = model_;
    events = events_;
  }


  @Override
  protected final void configure(CellRenderState cellValue)
  {
    if (cellValue == null) throw new IllegalArgumentException("Parameter 1 must not be null");

    ProfileNode node = (ProfileNode)cellValue.value;
    long totalTime = computeStart(node);

    // A negative start is the marker computeStart uses for rows that get no value, so setText is
    // skipped for them.
    if (totalTime < 0)
      return;

    long relativeTime = model.elapsedSince(totalTime);

    // A negative result from elapsedSince is treated as an impossible state and reaches
    // Asserts.fail before formatting.
    if (relativeTime < 0)
      Asserts.fail();

    setText(Formats.formatLongDuration(relativeTime));
  }


  private long computeStart(ProfileNode node)
  {
    if (node == null) throw new IllegalArgumentException("Parameter 1 must not be null");

    // In plain-list mode a node directly under an Event gets -1, so only rows under other parents,
    // such as AggregateStats, show a value.
    if (provider.isPlainList() && events.getParent(node) instanceof Event)
    {
      return -1;
    }

    long n1 = provider.startTimeOf(events, node);
    return n1;
  }


  @Override
  public final HorizontalAlignment getHorizontalAlignment()
  {
    HorizontalAlignment alignment = HorizontalAlignment.RIGHT;
    if (alignment == null) throw new IllegalStateException("Method must not return null");
    return alignment;
  }
}
