/*
 * Orders rows of the event table's Name column by label: the raw compare casts both arguments to
 * ProfileNode and compares their labels with Assertions.compare.
 */
package com.alvero.youmonitor.events2;

import com.alvero.util.Assertions;
import com.alvero.youmonitor.dashboard.ProfileNode;
import org.jetbrains.annotations.NotNull;

import java.util.Comparator;

final class EventComparator implements Comparator {

    @Override
    public int compare(@NotNull Object o, @NotNull Object o1) {
        return compareEvents((ProfileNode) o, (ProfileNode) o1);
    }

    public int compareEvents(@NotNull ProfileNode node, @NotNull ProfileNode node1) {
        return Assertions.compare(node.getLabel(), node1.getLabel());
    }
}
