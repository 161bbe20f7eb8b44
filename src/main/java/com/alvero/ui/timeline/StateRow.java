/*
 * One thread's row in the state view: a TrackLayout and a ThreadStateTrack built from the same
 * model and thread index, plus a details view built lazily.
 */
package com.alvero.ui.timeline;

final class StateRow {
    public final TrackLayout threadState;
    public final ThreadStateTrack timing;
    public boolean flagged;
    private ThreadListView details;

    public StateRow(final ThreadStatesModel data, final int threadIndex) {
        if (data == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        threadState = new TrackLayout(data, threadIndex);
        timing = new ThreadStateTrack(data, threadIndex);
    }

    public ThreadListView getDetails() {
        // Built on the first call, then reused for every later call on this row.
        if (details == null) {
            details = new ThreadListView(timing.session, this);
        }
        final ThreadListView result = details;
        if (result == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return result;
    }

    public final boolean matchesFilter() {
        final LiveStateFilter filter = threadState.model.getStateFilter();
        if (filter != null && !filter.includes(threadState.trackIndex)) {
            return false;
        }
        // Because && binds tighter than ||, a row passes when timing has real samples and is
        // ready, or when the layout has entries and is dirty.
        return timing.hasRealSamples() && timing.isReady() ||
               threadState.getEntryCount() > 0 && threadState.isDirty();
    }
}
