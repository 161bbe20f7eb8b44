/*
 * Thread filter matching a state value only when it equals the integer fixed at construction; the
 * panel is just held.
 */
package com.alvero.ui.timeline;

import com.alvero.ui.SystemThreadFilter;

class IndexMatcher
    extends SystemThreadFilter {
    final int expectedValue;
    final CallTreePanel source;

    IndexMatcher(CallTreePanel panel, int i) {
        this.source = panel;
        this.expectedValue = i;
    }

    @Override
    public boolean matchesState(int value) {
        return value == expectedValue;
    }
}
