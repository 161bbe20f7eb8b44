/*
 * Adapts ScanFilter to a progress display: each checkpoint the scan reports is passed unchanged to
 * the ProgressTracker given at construction.
 */
package com.alvero.actions;

import com.alvero.query.filter.ScanFilter;
import com.alvero.ui.ProgressTracker;

class FieldValueScanner extends ScanFilter {
    final ProgressTracker progress;
    final FindObjectsByValueAction owner;

    FieldValueScanner(FindObjectsByValueAction taOwner, ProgressTracker taProgress) {
        owner = taOwner;
        progress = taProgress;
    }

    @Override
    protected void checkpoint(int checkedObjects, int totalObjects) {
        progress.setProgress(checkedObjects, totalObjects);
    }
}
