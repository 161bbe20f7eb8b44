/*
 * Menu action that estimates CPU usage for the event selected in a TimelinePanel. applyCpuUsage
 * builds a MultiRangeFilter over the snapshot that covers that event's slot and passes it to the
 * panel's EventsPanel. updateEnabled enables the action only while an event is selected.
 * Subclasses supply only respectsThreads, which becomes the filter's second argument. beforeAction
 * and performAction cast their UiContext to ViewContext before delegating.
 */
package com.alvero.n.calltree2;

import com.alvero.actions.RecentSessionAction;
import com.alvero.snapshot.MultiRangeFilter;
import com.alvero.n.binding.UiContext;
import com.alvero.n.binding.ViewContext;

abstract class CpuUsageAction extends RecentSessionAction {

    private CpuUsageAction(TimelinePanel timeline) {
        super();
        this.timeline = timeline;
    }

    final TimelinePanel timeline;

    protected abstract boolean respectsThreads();

    public final void applyCpuUsage(ViewContext context) {
        if (context == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        // requireSelectedEvent fails when nothing is selected, so this relies on updateEnabled
        // having disabled the action in that case.
        TimelineEvent event = this.timeline.requireSelectedEvent();
        MultiRangeFilter filter = new MultiRangeFilter(this.timeline.snapshot, this.respectsThreads());
        filter.addEvent(event.slot);
        this.timeline.settings.showCpuUsage(filter);
    }

    public final void updateEnabled(ViewContext context) {
        if (context == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        this.setEnabled(this.timeline.getSelectedEvent() != null);
    }

    @Override
    public void performAction(UiContext context) {
        if (context == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        this.applyCpuUsage((ViewContext) context);
    }

    @Override
    public void beforeAction(UiContext context) {
        if (context == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        this.updateEnabled((ViewContext) context);
    }

    public CpuUsageAction(TimelinePanel timelinePanel, CpuUsageRespectingThreadsAction ignored) {
        this(timelinePanel);
    }

}
