/*
 * Metric for the back-trace call tree. valueAt reports, for an event node id, the count
 * BackTraceView stored in the shared counter, meaning how many selected rows refer to that node.
 * It offers no per-thread breakdown, and it reports itself as non-counting.
 */
package com.alvero.backtrace;


import com.alvero.util.collections.IntCounterMap;
import com.alvero.snapshot.AsIsMetric;
import com.alvero.snapshot.ProfileThread;

class EventCountSource extends AsIsMetric {

    final BackTraceView owner;
    final IntCounterMap counter;

    public EventCountSource(BackTraceView owner, IntCounterMap counter) {
        this.owner = owner;
        this.counter = counter;
    }

    @Override
    public long valueAt(int eventNodeId) {
        // Reads the counter directly, so values reflect the counter at the time of each call.
        return counter.get(eventNodeId);
    }

    @Override
    public long valueFor(ProfileThread t, int eventNodeId) {
        // Any caller asking for a per-thread value gets an exception.
        throw new UnsupportedOperationException();
    }

    @Override
    public String getValue() {
        String result = "Events";
        if (result == null) throw new IllegalStateException("Method must not return null");
        return result;
    }

    @Override
    public String getDescription() {
        String result = "Events count";
        if (result == null) throw new IllegalStateException("Method must not return null");
        return result;
    }

    @Override
    public boolean isCounting() {
        return false;
    }

}
