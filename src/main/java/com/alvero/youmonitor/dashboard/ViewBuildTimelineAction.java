/*
 * Popup action that, when the popup's selection is an Event, asks the parent dashboard panel to
 * show that event in its build timeline; it is disabled for any other selection.
 */
package com.alvero.youmonitor.dashboard;

import com.alvero.youmonitor.Event;
import com.alvero.youmonitor.actions.BasePanelAction;
import com.alvero.youmonitor.n.popup.DefaultPopup;

final class ViewBuildTimelineAction extends BasePanelAction<DefaultPopup> {

    final DashboardPanel2 parent;

    protected ViewBuildTimelineAction(DashboardPanel2 parent) {
        this.parent = parent;
        setName("View in Build Timeline");
        setShortDescription("View Event in Build Timeline");
    }

    @Override
    public void updateState(DefaultPopup context) {
        setEnabled(DashboardPanel2.findSelection(context) instanceof Event);
    }

    @Override
    public void actionPerformed(DefaultPopup context) {
        Object selection = DashboardPanel2.findSelection(context);

        // Rechecked here so a non-event selection is simply ignored instead of cast.
        if (selection instanceof Event) {
            parent.showTimeline((Event) selection);
        }

    }
}
