/*
 * Menu item that opens one tab and marks the selected event's time on its chart. Its name and icon
 * come from the tab. navigate switches tabs, gets the chart, maps the event time to a record index
 * and fills the series there. The UiContext overrides cast the context and delegate to the
 * ViewContext overloads.
 */
package com.alvero.n.calltree2;

import com.alvero.obfuscator.timeline.SampledRecordSource;
import com.alvero.actions.RecentSessionAction;
import com.alvero.snapshot.ItemRef;
import com.alvero.n.binding.UiContext;
import com.alvero.n.binding.ViewContext;
import com.alvero.deadlock.GraphUtils;
import com.alvero.chart.series.CurveChart;
import org.jetbrains.annotations.NotNull;

class ViewInGraphItem extends RecentSessionAction {
    final ViewInGraphAction owner;
    final TabEntry tabEntry;
    final ItemRef selection;

    public ViewInGraphItem(ViewInGraphAction owner, TabEntry tabEntry, ItemRef selection) {
        this.owner = owner;
        this.tabEntry = tabEntry;
        this.selection = selection;

        setNameAndMnemonic(tabEntry.title);
        setSmallIcon(tabEntry.tabs.getTabIcon(tabEntry.tabIndex));
    }

    public void navigate(@NotNull ViewContext context) {
        if (context == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        // The tab is selected before its content is read.
        tabEntry.tabs.setSelectedIndex(tabEntry.tabIndex);

        final CurveChart<?> chart = tabEntry.getContent();
        if (chart != null) {
            // Dividing by one million truncates; for example, 2,500,999,999 becomes 2500.
            final long timeMs = selection.getFirstLong() / 1000000;
            final SampledRecordSource<?> times = chart.getTimeIndex();
            // The nearest sample to that time is found first, then converted to the record index
            // that fillSeries uses.
            final int index = times.getRecordIndex(GraphUtils.nearestIndex(times, timeMs));
            GraphUtils.fillSeries(((ViewInGraphAction)owner).session, chart, index);
        }
    }

    public void updateEnabled(@NotNull ViewContext context) {
        if (context == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        // Enabled only when the event's store reports a depth of zero or more.
        setEnabled(selection.container.store.getDepth() >= 0);
    }

    @Override
    public void navigate(@NotNull UiContext context) {
        if (context == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        navigate((ViewContext) context);
    }

    @Override
    public void updateEnabled(@NotNull UiContext context) {
        if (context == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        updateEnabled((ViewContext) context);
    }
}
