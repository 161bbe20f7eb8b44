/*
 * Item source over a session's events. The top-level items are the session's own items that pass
 * the filter, kept in session order, and the items for an event are its parent alone. Nested
 * events are not walked.
 */
package com.alvero.youmonitor.dashboard;

import com.alvero.youmonitor.Event;
import com.alvero.youmonitor.EventFilter;
import com.alvero.youmonitor.log.Build;

import java.util.ArrayList;

public class FilteredEventProvider extends ItemSource {
  public Event[] getFilteredEvents() {
    ArrayList list = new ArrayList();
    for (Event o : monitoringSession.getItems()) {
      if (filter.acceptEvent(o)) {
        list.add(o);
      }
    }
    return (Event[]) list.toArray(Event.EMPTY_ARRAY);
  }

  public Event[] getParents(Event anEvent) {
    if (anEvent == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    Event parent = anEvent.parent;
    // Root events have no parent and yield the shared empty array.
    if (parent == null) {
      return Event.EMPTY_ARRAY;
    }
    // The one-element array holds what copy() returns for the parent, not the parent field itself.
    Event event = parent.copy();
    return new Event[]{event};
  }

  @Override
  public ProfileNode[] getItemsFor(ProfileNode o) {
    if (o == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // Event arrays are returned as ProfileNode arrays, so Event is a ProfileNode subtype; a node
    // that is not an Event fails on this cast.
    return getParents((Event) o);
  }


  @Override
  public ProfileNode[] getItems() {
    return getFilteredEvents();
  }

  public FilteredEventProvider(Build aSession, EventFilter filter) {
    if (aSession == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (filter == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    monitoringSession = aSession;
    this.filter = filter;
  }

  private final Build monitoringSession;
  private final EventFilter filter;
}
