package com.alvero.youmonitor.ant;

import com.alvero.util.Assertions;
import com.alvero.youmonitor.dashboard.ProfileNode;

import java.util.Comparator;

/**
 * Orders rows by their label text using Assertions.compare. Both arguments must be ProfileNode. A
 * null argument throws instead of sorting first or last.
 */
final class EventNameComparator implements Comparator {
    EventNameComparator() {
    }

    public int compareByName(ProfileNode item1, ProfileNode item2) {
        if (item1 == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        if (item2 == null) throw new IllegalArgumentException("Parameter 2 must not be null");
        return Assertions.compare(item1.getLabel(), item2.getLabel());
    }

    @Override
    public int compare(Object o, Object o1) {
        if (o == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        if (o1 == null) throw new IllegalArgumentException("Parameter 2 must not be null");

        ProfileNode row1 = (ProfileNode) o;
        ProfileNode row2 = (ProfileNode) o1;
        return compareByName(row1, row2);
    }
}
