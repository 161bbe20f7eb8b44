/*
 * Extends PatternSelector to report scan progress. The superclass gets the pattern and search
 * options, and each reportProgress call passes the checked count to the tracker against the total
 * fixed at construction, for example 250 of 1000.
 */
package com.alvero.actions;

import com.alvero.heap.model.SnapshotObject;
import com.alvero.query.filter.PatternSelector;
import com.alvero.ui.ProgressTracker;

class StringPatternVisitor extends PatternSelector {
    final ProgressTracker progress;
    final int total;
    final FindStringsAction owner;

    StringPatternVisitor(FindStringsAction taOwner, SnapshotObject objects, String pattern,
                         boolean caseSensitive, boolean fullText, boolean strings, boolean chars, String encodingName,
                         boolean scanReflectionData, ProgressTracker progress, int totalObjects) {
        super(objects, pattern, caseSensitive, fullText, strings, chars, encodingName,
                scanReflectionData);
        owner = taOwner;
        this.progress = progress;
        total = totalObjects;
    }

    protected void reportProgress(int checkedObjects) {
        progress.setProgress(checkedObjects, total);
    }
}
