/*
 * Base for StateRow sort comparators, each carrying a non-null name that ComparatorRenderer shows
 * as its title.
 */
package com.alvero.ui.timeline;

import java.util.Comparator;

abstract class NamedComparator
    implements Comparator<StateRow> {
    final String name;
    public NamedComparator(final String name) {
        if (name == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        this.name = name;
    }
}
