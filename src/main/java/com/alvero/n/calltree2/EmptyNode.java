/*
 * Placeholder metric given to the call tree when no visible table has events, so the tree still
 * has one column: every value is zero, it is labelled Nothing and it has an empty description.
 */
package com.alvero.n.calltree2;

import com.alvero.snapshot.AsIsMetric;
import com.alvero.snapshot.ProfileThread;

class EmptyNode
        extends AsIsMetric {
    final CallTreeView panel;

    public EmptyNode(CallTreeView view) {
        super();
        this.panel = view;
    }

    @Override
    public long valueAt(int callId) {
        return 0L;
    }

    @Override
    public long valueFor(ProfileThread thread, int callId) {
        return 0L;
    }

    @Override
    public String getValue() {
        return "Nothing";
    }

    @Override
    public String getDescription() {
        return "";
    }

    @Override
    public boolean isCounting() {
        return false;
    }
}
