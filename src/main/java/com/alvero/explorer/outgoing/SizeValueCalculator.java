/*
 * Assigns each object in a set a size key for the top-N selection in
 * OutgoingReferences.filterObjects. Every object goes into a TopEntries buffer with
 * maxObjectsToShow + 1 slots. The key is chosen by the sort column and the direction.
 */
package com.alvero.explorer.outgoing;

import com.alvero.snapshot.ObjectSetProcessor;
import com.alvero.n.r.retention.TopEntries;

class SizeValueCalculator extends ObjectSetProcessor {
    final int mode;
    final int descending;
    final OutgoingReferences owner;

    public SizeValueCalculator(OutgoingReferences owner, int mode, int descending) {
        super();
        this.owner = owner;
        this.mode = mode;
        this.descending = descending;
    }

    protected boolean fillValue(int objectId, TopEntries entries) {
        if (entries == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        } else {
            // column 2 keys by shallow size, any other by retained size; a positive order inverts the key
            long key;
            // Example: a shallow size of 64 with a positive order gives the key Long.MAX_VALUE -
            // 64, so larger objects get smaller keys and the ranking is reversed. Retained sizes
            // are inverted only for column 1. Other columns, such as 0 or -1, keep the raw
            // retained size whatever the order.
            if (this.mode == 2) {
                long shallowSize = this.owner.heap.getShallowSize(objectId);
                key = this.descending > 0 ? Long.MAX_VALUE - shallowSize : shallowSize;
            } else {
                key = this.owner.heap.getRetainedSize(objectId);
                if (this.mode == 1 && this.descending > 0) {
                    key = Long.MAX_VALUE - key;
                }
            }

            entries.add(objectId, key);
            return true;
        }
    }

    protected TopEntries newBuffer() {
        // One slot past the cap, so that filterObjects can tell when the matches exceed it.
        TopEntries buffer = new TopEntries(OutgoingReferences.maxObjectsToShow + 1);
        if (buffer == null) {
            throw new IllegalStateException("Method must not return null");
        } else {
            return buffer;
        }
    }

    @Override
    protected Object createBuffer() {
        TopEntries buffer = newBuffer();
        if (buffer == null) {
            throw new IllegalStateException("Method must not return null");
        } else {
            return buffer;
        }
    }

    @Override
    protected boolean processObject(int objectId, Object buffer) {
        if (buffer == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        } else {
            return this.fillValue(objectId, (TopEntries)buffer);
        }
    }
}
