/*
 * Callbacks around rendering one row label for a heap snapshot, with null-checking defaults;
 * getLimit returns 0 unless it is overridden.
 */
package com.alvero.ui;

import com.alvero.heap.model.HeapSnapshot;

public interface TableListener {
    public default void onStart(RichLabel label, HeapSnapshot snapshot, int renderingRow) {
        if (label == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        if (snapshot == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
    }

    public default void onEnd(RichLabel label, HeapSnapshot snapshot, int renderingRow) {
        if (label == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        if (snapshot == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
    }

    /**
     * Only snapshot is checked, since the two row indices are primitives; the default limit is 0
     * for every row.
     */
    public default int getLimit(HeapSnapshot snapshot, int renderingRow, int modelRow) {
        if (snapshot == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        return 0;
    }
}
