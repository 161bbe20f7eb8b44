/*
 * Estimates CPU usage over the selected events while taking their threads into account.
 */
package com.alvero.n.calltree2;

class EstimateThreadsAction
        extends NodeAction {
    EstimateThreadsAction(CallTreeView view) {
        super(view, null);
        setName("Estimate CPU Usage (Respecting Threads)");
    }

    @Override
    protected boolean respectsThreads() {
        return true;
    }
}
