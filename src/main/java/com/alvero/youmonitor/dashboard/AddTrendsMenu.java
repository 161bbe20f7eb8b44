/*
 * Builds a popup submenu of add-trend entries from the single node selected in the given source,
 * rebuilding its entries each time before the menu acts and falling back to a disabled placeholder
 * when there is nothing to offer.
 */
package com.alvero.youmonitor.dashboard;

import com.alvero.n.actions.ActionGroup;
import com.alvero.views.TabContentSource;
import com.alvero.youmonitor.n.popup.DefaultPopup;
import com.alvero.youmonitor.metrics2.Trend;

final class AddTrendsMenu extends ActionGroup<DefaultPopup> {

    final DashboardPanel2 parent;
    private final TabContentSource<? extends ProfileNode> source;

    public AddTrendsMenu(DashboardPanel2 parent, TabContentSource<? extends ProfileNode> source) {
        this.parent = parent;
        this.source = source;

        setPopup(true);
        setNameAndMnemonic("Add Trend to Dashboard");
    }

    @Override
    public void beforeAction(DefaultPopup context) {
        // Entries are cleared first so trends from an earlier selection do not linger.
        clear();

        ProfileNode selection = (ProfileNode) source.getContext().getSingleSelected();

        if (selection != null) {
            for (Trend trend : selection.getTrends()) {
                addAction(new AddTrendAction(parent, trend));
            }
        }

        // This also covers a selected node with an empty trend list, not only a null selection.
        if (getActions().isEmpty()) {
            addAction(new NoTrendsAction());
        }

    }
}
