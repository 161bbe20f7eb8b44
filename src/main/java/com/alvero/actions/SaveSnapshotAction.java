/*
 * Converts the snapshot in the current tab into a performance snapshot file and offers to open it.
 * SnapshotConverter first checks whether the header allows extraction, and a returned message is
 * shown instead of saving. The conversion runs in a ProgressDialog with an indeterminate bar, and
 * the open prompt is queued to the event dispatch thread with EventQueue.invokeLater. beforeAction
 * enables the action only when a tab holds a snapshot.
 */
package com.alvero.actions;

import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.heap.model.SnapshotConverter;
import com.alvero.ui.ProgressDialog;
import com.alvero.ui.ProgressTracker;
import com.alvero.n.binding.ViewContext;
import com.alvero.util.Asserts;
import com.alvero.util.Dialogs;

import java.awt.EventQueue;
import java.io.File;

public final class SaveSnapshotAction
        extends ViewContextAction {

    public void performAction(final ViewContext uiContext) {
        if (uiContext == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        final SnapshotDatabase recordSet = uiContext.getRecordSetFromTab();
        if (recordSet == null) {
            Asserts.fail();
        }
        String msg = SnapshotConverter.checkExtractable(recordSet
                .getSnapshotHeader());
        if (msg != null) {
            Dialogs.showInfo(msg);
            return;
        }
        new ProgressDialog("Saving Performance Snapshot...", 0,
                (ProgressTracker progress) -> {
                    progress.setIndeterminate(true);
                    final File file = SnapshotConverter
                            .createPerformanceFile(recordSet);
                    // The file reference is final so the queued Runnable can read it; the file
                    // opens only if askToOpen returns true.
                    EventQueue.invokeLater(new Runnable() {
                        public void run() {
                            if (!SnapshotConverter.askToOpen()) {
                                return;
                            }
                            OpenSnapshotAction.openSnapshot(file);
                        }
                    });
                });
    }

    public void beforeAction(ViewContext uiContext) {
        if (uiContext == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        setEnabled(uiContext.getRecordSetFromTab() != null);
    }
}
