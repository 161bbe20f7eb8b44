/*
 * Collects events for a RecursiveEventProvider during a DependencyWalker pass. Each event that the
 * owner's filter accepts is appended to the caller's list, in the order the walk visits them.
 */
package com.alvero.youmonitor.dashboard;

import com.alvero.youmonitor.Event;
import com.alvero.youmonitor.log.DependencyWalker;

import java.util.ArrayList;

class EventCollector extends DependencyWalker {
  @Override
  protected boolean visit(Event anEvent) {
    if (anEvent == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // Accepted events are collected and their subtree is not walked further
    if (owner.filter.acceptEvent(anEvent)) {
      collected.add(anEvent);
      return false;
    } else {
      // Rejected events return true so the walk goes on into their children, where accepted
      // descendants can still be found.
      return true;
    }
  }

  public EventCollector(RecursiveEventProvider owner, ArrayList eventList) {
    this.owner = owner;
    collected = eventList;
  }

  final ArrayList collected;
  final RecursiveEventProvider owner;
}
