/*
 * Visibility hook for the timeline: when its component is shown, onShow runs any refresh that was
 * deferred while the TimelinePanel was hidden.
 */
package com.alvero.n.calltree2;

import com.alvero.ui.VisibilityListener;

import javax.swing.JComponent;

class TimelineRefreshListener extends VisibilityListener {

    TimelineRefreshListener(TimelinePanel panel, JComponent jComponent) {
        super(jComponent);
        this.timeline = panel;
    }

    final TimelinePanel timeline;

    @Override
    protected void onShow() {
        this.timeline.refreshIfShowing();
    }

}
