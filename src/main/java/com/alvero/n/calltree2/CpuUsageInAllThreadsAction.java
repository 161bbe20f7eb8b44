/*
 * CPU usage action whose filter ignores thread boundaries, because respectsThreads returns false.
 */
package com.alvero.n.calltree2;

class CpuUsageInAllThreadsAction extends CpuUsageAction {

    CpuUsageInAllThreadsAction(TimelinePanel timeline) {
        super(timeline, null);
        this.setText("Estimate CPU Usage (In All Threads)");
    }

    @Override
    protected boolean respectsThreads() {
        return false;
    }

}
