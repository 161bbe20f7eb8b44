/*
 * Orders tree items by display label through Assertions.compareStrings. The raw compare casts both
 * arguments to ProfileNode, so any other type fails with ClassCastException.
 */
package com.alvero.youmonitor.gradle;

import com.alvero.util.Assertions;
import com.alvero.youmonitor.dashboard.ProfileNode;

import java.util.Comparator;

final class ItemComparator implements Comparator {
  ItemComparator() {
  }

  public int compareByName(final ProfileNode o1, final ProfileNode o2) {
    if (o1 == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (o2 == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    return Assertions.compareStrings(o1.getLabel(), o2.getLabel());
  }

  @Override
  public int compare(Object o1, Object o2) {
    // Nulls are rejected outright rather than sorted first or last.
    if (o1 == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (o2 == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    return compareByName((ProfileNode) o1, (ProfileNode) o2);
  }
}
