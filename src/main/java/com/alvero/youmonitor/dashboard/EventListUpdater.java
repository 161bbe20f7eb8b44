/*
 * Cell renderer for events in the owning panel's event table. It looks up each event's parent in
 * the table's data model. For child events it first writes extra output that depends on the
 * panel's display option, then writes the event itself.
 */
package com.alvero.youmonitor.dashboard;

import com.alvero.treetable.CellRenderState;
import com.alvero.ui.AbstractDataRenderer;
import com.alvero.util.UnexpectedValueException;
import com.alvero.youmonitor.Event;

final class EventListUpdater extends AbstractDataRenderer<Event> {
  @Override
  protected void configure(CellRenderState<? extends Event> s) {
    if (s == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    Event child = s.value;
    Event parent = (Event) owner.eventTable.getDataModel().getParent(child);
    // Events without a parent skip the switch and keep addToTimeline true; only PLAIN_LIST
    // children clear it, and any other option value throws.
    boolean addToTimeline = true;
    if (parent != null) {
      switch (owner.options) {
        case TIMELINE:
          child.writeStatus(this);
          break;
        case PLAIN_LIST:
          Event.writeEnd(this);
          addToTimeline = false;
          break;
        default:
          throw new UnexpectedValueException(owner.options);
      }
    }
    Event.writeEvent(this, child, parent, addToTimeline);
  }

  private EventListUpdater(EventLogPanel eventLogPanel) {
    owner = eventLogPanel;
  }

  // Accessor constructor used from the enclosing panel code
  public EventListUpdater(EventLogPanel eventLogPanel, Marker marker) {
    this(eventLogPanel);
  }

  final EventLogPanel owner;
}
