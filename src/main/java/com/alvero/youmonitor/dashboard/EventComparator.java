package com.alvero.youmonitor.dashboard;

import com.alvero.util.Assertions;
import com.alvero.youmonitor.Event;

import java.util.Comparator;

/**
 * Orders events by label. Null arguments are rejected rather than placed first or last, and
 * compare() fails on the cast if given anything that is not an Event.
 */
final class EventComparator implements Comparator {
  public int compareEvents(Event object1, Event object2) {
    if (object1 == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (object2 == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    return Assertions.compareStrings(object1.getLabel(), object2.getLabel());
  }

  @Override
  public int compare(Object object1, Object object2) {
    if (object1 == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (object2 == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    return compareEvents((Event) object1, (Event) object2);
  }

  /**
   * Private, so instances are created only through the PanelAccessMarker constructor.
   */
  private EventComparator() {
  }

  // Accessor constructor used from the enclosing panel code
  public EventComparator(Marker marker) {
    this();
  }
}
