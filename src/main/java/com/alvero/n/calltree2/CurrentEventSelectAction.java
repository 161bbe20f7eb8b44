/*
 * Graph view action whose items come from the timeline. resolveGraphEvents returns the
 * TimelinePanel's single selected event, so the action targets whichever row is selected when it
 * runs.
 */
package com.alvero.n.calltree2;

import com.alvero.snapshot.ItemRef;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.n.binding.UiContext;

final class CurrentEventSelectAction extends ViewInGraphAction {

    public CurrentEventSelectAction(TimelinePanel timelinePanel, SnapshotDatabase snapshot) {
        super(snapshot);
        if (snapshot == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        this.timeline = timelinePanel;
    }

    final TimelinePanel timeline;

    @Override
    protected ItemRef resolveGraphEvents(UiContext context) {
        if (context == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        // Returns null when nothing is selected in the timeline.
        return this.timeline.getSelectedEvent();
    }

}
