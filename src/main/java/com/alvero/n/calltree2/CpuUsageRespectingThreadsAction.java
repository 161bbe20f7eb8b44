package com.alvero.n.calltree2;

/**
 * Passes true for respectsThreads when the CPU usage filter is built.
 */
class CpuUsageRespectingThreadsAction extends CpuUsageAction {

    CpuUsageRespectingThreadsAction(TimelinePanel timeline) {
        super(timeline, null);
        timeline2 = timeline;
        this.setText("Estimate CPU Usage (Respecting Threads)");
    }

    final TimelinePanel timeline2;

    @Override
    protected boolean respectsThreads() {
        return true;
    }

}
