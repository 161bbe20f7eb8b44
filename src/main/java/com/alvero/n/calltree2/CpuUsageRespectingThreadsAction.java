/*
 * CPU usage action whose filter respects threads, because respectsThreads returns true, and whose
 * menu text says so.
 */
package com.alvero.n.calltree2;

class CpuUsageRespectingThreadsAction extends CpuUsageAction {

    CpuUsageRespectingThreadsAction(TimelinePanel timeline) {
        super(timeline, null);
        this.setText("Estimate CPU Usage (Respecting Threads)");
    }

    @Override
    protected boolean respectsThreads() {
        return true;
    }

}
