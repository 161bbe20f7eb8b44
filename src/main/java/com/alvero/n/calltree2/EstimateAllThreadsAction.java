package com.alvero.n.calltree2;

/**
 * Estimates CPU usage of the selected events, passing respectsThreads as false.
 */
class EstimateAllThreadsAction
        extends NodeAction {
    final CallTreeView panel5;

    EstimateAllThreadsAction(CallTreeView view) {
        super(view, null);
        this.panel5 = view;
        setName("Estimate CPU Usage (In All Threads)");
    }

    @Override
    protected boolean respectsThreads() {
        return false;
    }
}
