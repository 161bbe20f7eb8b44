/*
 * Metric that turns an event flag into a 0-or-1 value per record, ignoring the thread node, and
 * reports a single-space title and an empty description.
 */
package com.alvero.n.calltree2;

import com.alvero.snapshot.AsIsMetric;
import com.alvero.snapshot.EventRef;
import com.alvero.snapshot.ProfileThread;

final class FlagValueSource extends AsIsMetric {
    final EventRef eventRef;

    public FlagValueSource(EventRef ref) {
        eventRef = ref;
    }

    @Override
    public long valueAt(int recordId) {
        // Example: a record for which isSet returns true yields 1, otherwise 0; valueFor gives the
        // same answer whatever thread is passed.
        return eventRef.isSet(recordId) ? 1 : 0;
    }

    @Override
    public long valueFor(final ProfileThread node, int recordId) {
        return eventRef.isSet(recordId) ? 1 : 0;
    }

    @Override
    public String getValue() {
        String result = " ";
        if (result == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return result;
    }

    @Override
    public String getDescription() {
        String result = "";
        if (result == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return result;
    }

    @Override
    public boolean isCounting() {
        return false;
    }
}
