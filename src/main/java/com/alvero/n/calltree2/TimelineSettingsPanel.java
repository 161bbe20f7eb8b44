/*
 * StampedRefresher tied to the snapshot whose refresh2 marks the timeline stale. The rebuild
 * happens at once if the panel is showing, otherwise when it is next shown.
 */
package com.alvero.n.calltree2;

import com.alvero.snapshot.SnapshotDatabase;

import javax.swing.JComponent;

class TimelineSettingsPanel extends StampedRefresher {

    TimelineSettingsPanel(TimelinePanel panel, SnapshotDatabase snapshot, JComponent jComponent) {
        super(snapshot, jComponent);
        this.timeline = panel;
    }

    final TimelinePanel timeline;

    @Override
    protected void refresh2() {
        this.timeline.needsRefresh = true;
        this.timeline.refreshIfShowing();
    }

}
