package com.alvero.ui.timeline;

import java.util.Objects;

/**
 * The cell or sample under the pointer in a row's timeline: its index and the pointer position in
 * the view's coordinates. Views compare selections to notify only on a change.
 */
final class TimelineSelection {
    final int index;
    final int x;
    final int y;

    TimelineSelection(final int index, final int x, final int y) {
        this.index = index;
        this.x = x;
        this.y = y;
    }

    @Override
    public boolean equals(final Object o) {
        if (!(o instanceof TimelineSelection)) {
            return false;
        }
        final TimelineSelection other = (TimelineSelection) o;
        return index == other.index && x == other.x && y == other.y;
    }

    @Override
    public int hashCode() {
        return Objects.hash(index, x, y);
    }
}
