/*
 * Orders timeline events by their start value from getFirstLong, and is used as the sort for the
 * Time Range column.
 */
package com.alvero.n.calltree2;

import com.alvero.util.Assertions;

import java.util.Comparator;

final class EventStartComparator implements Comparator<TimelineEvent> {
  @Override
  public int compare(TimelineEvent e1, TimelineEvent e2) {
    return Assertions.compare(e1.getFirstLong(), e2.getFirstLong());
  }
}
