package com.alvero.n.calltree2;

/**
 * Estimates CPU usage of the selected events, passing respectsThreads as true.
 */
class EstimateThreadsAction
        extends NodeAction {
    final CallTreeView panel4;

    EstimateThreadsAction(CallTreeView view) {
        super(view, null);
        this.panel4 = view;
        setName("Estimate CPU Usage (Respecting Threads)");
    }

    @Override
    protected boolean respectsThreads() {
        return true;
    }
}
