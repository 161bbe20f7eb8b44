/*
 * Estimates CPU usage over the selected events without restricting the estimate to their threads.
 */
package com.alvero.n.calltree2;

class EstimateAllThreadsAction
        extends NodeAction {
    EstimateAllThreadsAction(CallTreeView view) {
        super(view, null);
        setName("Estimate CPU Usage (In All Threads)");
    }

    @Override
    protected boolean respectsThreads() {
        return false;
    }
}
