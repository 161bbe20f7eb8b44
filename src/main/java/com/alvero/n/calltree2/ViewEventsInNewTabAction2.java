/*
 * Connects IntersectingEventsAction to a TimelinePanel. The view's snapshot and settings panel are
 * passed to the base class, the filter comes from view.createFilter, and the selected table is the
 * container of the view's selected event.
 */
package com.alvero.n.calltree2;

import com.alvero.snapshot.EventFilter;
import com.alvero.snapshot.EventTable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ViewEventsInNewTabAction2 extends IntersectingEventsAction {
  final TimelinePanel view;

  public ViewEventsInNewTabAction2(TimelinePanel view, boolean respectingThreads) {
    super(view.snapshot, view.settings, respectingThreads);
    this.view = view;
  }

  @Override
  protected @NotNull EventFilter getEventSource(boolean respectingThreads) {
    return view.createFilter(respectingThreads);
  }

  @Override
  protected @Nullable EventTable getSelectedEvent() {
    TimelineEvent event = view.getSelectedEvent();
    // A null event gives null, which disables the action in the base class.
    return event != null ? event.container : null;
  }
}
