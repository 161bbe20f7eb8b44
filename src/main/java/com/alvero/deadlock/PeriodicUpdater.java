/*
 * Base scheduler that lets a refresh through only when the model's depth has grown past the last
 * depth that passed, then hands the current depth to refresh(int).
 */
package com.alvero.deadlock;

import com.alvero.snapshot.RecordSource;

import javax.swing.JComponent;

public abstract class PeriodicUpdater<RecordType> extends RepaintScheduler<RecordType> {
    /**
     * Starts at -1, so the first depth of 0 or more passes; depths 3, 3, 5 give true, false, true.
     */
    private int lastValue = -1;

    protected PeriodicUpdater(RecordSource<RecordType> model, JComponent repaintTarget) {
        super(model, repaintTarget);
        if (model == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (repaintTarget == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
    }

    protected abstract void refresh(int depth);

    @Override
    protected final boolean canSchedule() {
        int depth = model.getDepth();
        if (depth <= lastValue) {
            return false;
        } else {
            lastValue = depth;
            return true;
        }
    }

    @Override
    protected final void refresh() {
        // The depth is read again here, so it can be larger than the one canSchedule recorded.
        refresh(model.getDepth());
    }
}
