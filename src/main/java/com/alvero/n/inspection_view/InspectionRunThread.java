/*
 * Runs a batch of inspections one after another on a background thread, waiting for each to
 * finish. It stops early once the owning panel is no longer marked running, which Cancel triggers.
 */
package com.alvero.n.inspection_view;

import com.alvero.NamedThread;

class InspectionRunThread extends NamedThread {
    final InspectionPanel[] inspections;
    final InspectionToolbar toolbar;

    InspectionRunThread(InspectionToolbar toolbar, String name, InspectionPanel[] inspections) {
        super(name);
        this.toolbar = toolbar;
        this.inspections = inspections;
    }

    @Override
    public void run() {
        for (int i = 0; i < inspections.length; i++) {
            InspectionPanel inspection = inspections[i];
            // Only the last entry gets true; with three inspections that is the one at i == 2.
            Thread thread = inspection.start(i == inspections.length - 1);
            try {
                thread.join();
            } catch (InterruptedException exc) {
            }
            // Checked after each join, so a cancel takes effect only between inspections.
            if (!toolbar.owner.isRunning()) {
                break;
            }
        }
    }
}
