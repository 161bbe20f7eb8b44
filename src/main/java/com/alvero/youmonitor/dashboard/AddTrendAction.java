/*
 * Offers one trend as a popup menu entry that adds it to the dashboard view held by the parent
 * panel's registry, then records the addition in usage statistics.
 */
package com.alvero.youmonitor.dashboard;

import com.alvero.report.UsageStatistics;
import com.alvero.youmonitor.actions.BasePanelAction;
import com.alvero.youmonitor.n.popup.DefaultPopup;
import com.alvero.youmonitor.metrics2.Trend;

import java.util.Collections;

final class AddTrendAction extends BasePanelAction<DefaultPopup> {

    final DashboardPanel2 parent;
    private final Trend trend;

    public AddTrendAction(DashboardPanel2 parent, Trend trend) {
        this.parent = parent;
        this.trend = trend;

        setName(trend.getName());
    }

    @Override
    public void updateState(DefaultPopup context) {
        // The entry is greyed out while the view already holds this trend, so the same trend is
        // not offered for adding again.
        setEnabled(parent.registry.getView().hasTrend(trend) == false);
    }

    @Override
    public void actionPerformed(DefaultPopup context) {
        parent.registry.getView().addTrends(Collections.singletonList(trend));

        UsageStatistics.incrementCount("trendAddedFrom", "popup");
    }
}
