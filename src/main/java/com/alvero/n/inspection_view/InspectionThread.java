/*
 * Runs one inspection off the event thread. It creates the progress pane, hooks up progress
 * reporting and stores countResults in the panel. Its finally block always posts an event-queue
 * task that sets the final message, state and toolbar.
 */
package com.alvero.n.inspection_view;

import com.alvero.NamedThread;
import com.alvero.ui.scroll.ContentScrollPane;
import com.alvero.util.CancelledException;

import java.awt.EventQueue;

class InspectionThread extends NamedThread {
    /**
     * When true, the final task calls setRunning(false). When false, the running flag is left as
     * it was.
     */
    final boolean restoreFilter;
    final InspectionPanel inspection;

    // Operations

    InspectionThread(InspectionPanel inspection0, String name, boolean newRestoreFilter) {
        super(name);
        inspection = inspection0;
        restoreFilter = newRestoreFilter;
    }

    // Operations

    @Override
    public void run() {
        final ContentScrollPane progressListener = inspection.createProgressListener();
        try {
            inspection.runWithProgress(progressListener);
            inspection.result = inspection.countResults(inspection.ignoreFiltered);
        } catch (CancelledException threadStopped) { return; } finally {
            boolean restoreFilter0 = restoreFilter;
            EventQueue.invokeLater(() -> {
                // Cancellation is judged by callbacks.isRunning being false when the task runs,
                // not by the exception. A run that ends normally while already marked as not
                // running is shown as cancelled.
                boolean canceled = !inspection.callbacks.isRunning();
                String emptyMessage = canceled ? "Inspection has been canceled" : inspection.getEmptyMessage();

                progressListener.setMessage(emptyMessage);
                inspection.state = (canceled ? InspectionState.CANCELLED : InspectionState.COMPLETED);
                inspection.callbacks.repaintTree();
                // Clearing the running flag only after the state has been decided keeps isRunning
                // true during the check above.
                if (restoreFilter0) inspection.callbacks.setRunning(false);
                inspection.callbacks.updateToolbar();
            });
        }
    }
}
