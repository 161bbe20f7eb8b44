/*
 * A pattern selector that reports its progress as a later phase of a combined progress bar: each
 * value is shifted by progressOffset and posted against progressTotal. Example: with 1000
 * candidates, total is 2000 and the offset is 1000, so a reported progress of 250 is posted as
 * 1250 of 2000.
 */
package com.alvero.explorer.outgoing;

import com.alvero.heap.model.SnapshotObject;
import com.alvero.query.filter.PatternSelector;
import com.alvero.ui.ProgressTracker;

import java.util.regex.Matcher;

class ProgressReportingFilter extends PatternSelector {
    final int progressOffset;
    final int progressTotal;
    final OutgoingReferences owner;

    ProgressReportingFilter(
        OutgoingReferences owner,
        SnapshotObject objects,
        Matcher filterMatcher,
        boolean displayName,
        boolean value,
        String className,
        boolean skipEmptyValues,
        int phaseSize,
        int progressTotal
    )
    {
        super(objects, filterMatcher, displayName, value, className, skipEmptyValues);
        this.owner = owner;
        this.progressOffset = phaseSize;
        this.progressTotal = progressTotal;
    }

    @Override
    protected void reportProgress(int progress) {
        ProgressTracker.getCurrent().setProgress(progressOffset + progress, progressTotal);
    }
}
