/*
 * Item source whose top-level items are the topmost filter-accepted events found anywhere in the
 * session tree, gathered by an EventCollector walk. The items for an event are all of its children
 * from getChildren2, which the filter does not touch.
 */
package com.alvero.youmonitor.dashboard;

import com.alvero.youmonitor.Event;
import com.alvero.youmonitor.EventFilter;
import com.alvero.youmonitor.log.Build;

import java.util.ArrayList;

public final class RecursiveEventProvider extends ItemSource {
  public final Event[] getDescendantEvents() {
    ArrayList eventList = new ArrayList();
    // The collector appends into eventList during walk(), so the array is built only after the
    // walk returns.
    new EventCollector(this, eventList).walk(monitoringSession);
    return (Event[]) eventList.toArray(Event.EMPTY_ARRAY);
  }

  public final Event[] getChildren(Event parentEvent) {
    if (parentEvent == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    ArrayList children = parentEvent.getChildren2();
    // An event with no children gets the shared empty array rather than a new one.
    if (children.isEmpty()) {
      return Event.EMPTY_ARRAY;
    }
    return (Event[]) children.toArray(Event.EMPTY_ARRAY);
  }

  @Override
  public ProfileNode[] getItemsFor(ProfileNode o) {
    if (o == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    return getChildren((Event) o);
  }


  @Override
  public ProfileNode[] getItems() {
    return getDescendantEvents();
  }

  public RecursiveEventProvider(Build monitoringSession, EventFilter filter) {
    if (monitoringSession == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (filter == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    this.monitoringSession = monitoringSession;
    this.filter = filter;
  }

  /**
   * Package-visible because EventCollector reads it through its owner reference.
   */
  final EventFilter filter;

  private final Build monitoringSession;
}
