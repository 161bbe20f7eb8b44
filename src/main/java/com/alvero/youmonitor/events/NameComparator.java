/*
 * Orders profile nodes by their labels using Assertions.compare, so the Name column of the test
 * table can sort its rows.
 */
package com.alvero.youmonitor.events;

import com.alvero.util.Assertions;
import com.alvero.youmonitor.dashboard.ProfileNode;

import java.util.Comparator;

final class NameComparator implements Comparator
{
  @Override
  public int compare(Object o1 /*@NotNull*/, Object o2 /*@NotNull*/)
  {
    // Both arguments must be ProfileNode instances; anything else fails with ClassCastException.
    return compareNames((ProfileNode) o1, (ProfileNode) o2);
  }

  public int compareNames(ProfileNode node1 /*@NotNull*/, ProfileNode node2 /*@NotNull*/)
  {
    return Assertions.compare(node1.getLabel(), node2.getLabel());
  }
}
