/*
 * Cached row count for a TrackLayout: one more than the highest row of any entry, or 0 when there
 * are no entries.
 */
package com.alvero.ui.timeline;

import com.alvero.util.CachedSize;

class RowCounter extends CachedSize {

    final TrackLayout owner;

    RowCounter(final TrackLayout aThis) {
        super();

        owner = aThis;
    }

    @Override
    protected int compute() {
        int rows = 0;
        final int size = owner.entries.size();
        for (int i = 0; i < size; i++) {
            final Cell entry = owner.entries.get(i);
            // Rows are zero-based, so an entry on row 2 means three rows.
            rows = Math.max(rows, entry.row + 1);
        }
        return rows;
    }
}
