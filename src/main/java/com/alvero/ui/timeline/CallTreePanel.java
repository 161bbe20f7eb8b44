/*
 * Wraps a CPU usage call-tree panel that follows the timeline's selected time range. The
 * constructor registers listener objects with the model and its selection. On refresh, updateView
 * feeds the panel a filter built from the selected interval, the thread mode chosen in the
 * selector and the model's method filter, or clears the panel when nothing is selected.
 */
package com.alvero.ui.timeline;

import com.alvero.util.collections.IntSet;
import com.alvero.ui.SystemThreadFilter;
import com.alvero.obfuscator.timeline.TimeInterval;
import com.alvero.n.calltree2.CpuUsagePanel;
import com.alvero.snapshot.EventRef;
import com.alvero.snapshot.TimeFilter;
import com.alvero.snapshot.TimeRangeFilter2;


import java.util.ArrayList;
import java.util.function.Consumer;

import javax.swing.JComponent;

final class CallTreePanel {
    final CpuUsagePanel view;
    private final ThreadModeSelector viewSelector;
    final ThreadStatesModel model;

    public CallTreePanel(final ThreadStatesModel model) {
        super();
        if (model == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else {
            this.model = model;
            model.addListener(new UpdateListener(this));
            this.viewSelector = new ThreadModeSelector(this);
            this.view = new CpuUsagePanel(model.database, "statesAndEvents.estimated.calltree", "To estimate CPU usage, select time rage in the graph above", "Impossible to estimate CPU usage for selected time range, because\nit does not contain sufficient number of recorded stack trace samples.\nPossibly the range is too short, or stack trace telemetry was disabled.\n\nHints:\n\n- Select a wider range\n\n- Click on the graph to see nearest available stack trace\n");
            this.view.setNorthComponent(this.viewSelector);
            // Registered after both view and selector exist, so an updateView triggered by a
            // selection change finds both set.
            model.selection.addListener(new TabSelectionListener(this));
        }
    }

    public final JComponent getComponent() {
        final CpuUsagePanel panel = this.view;
        if (panel == null) {
            throw new IllegalStateException("Method must not return null");
        } else {
            return panel;
        }
    }

    private void updateView() {
        TimeInterval interval = this.model.selection.getInterval();
        // The selector is shown the range even when it is null.
        this.viewSelector.showRange(interval);
        if (interval != null) {
            FilterMatcher methodFilter = this.model.getMethodFilter();
            EventRef eventRef = methodFilter != null ? methodFilter.getFilter() : null;
            // Interval bounds are multiplied by 1,000,000 for the filter, so a start of 1500
            // becomes 1,500,000,000. A missing method filter passes a null event reference.
            this.view.updateData(new TimeRangeFilter2(this.createTree(), interval.start * (long) 1000000, interval.end * (long) 1000000), eventRef);
        } else {
            this.view.updateData((TimeFilter) null, (EventRef) null);
        }
    }

    private SystemThreadFilter createTree() {
        // the first mode filters by the current index, the other by all listed rows
        if (this.viewSelector.modeBox.getSelectedIndex() == 0) {
            int currentIndex = this.model.getCurrentIndex();
            return new IndexMatcher(this, currentIndex);
        } else {
            ArrayList nodes = this.model.getNodes();
            // Collects each listed row's track index; the set is sized to the row count, and
            // repeated indexes collapse into one entry.
            IntSet stateRows = new IntSet(nodes.size());
            nodes.forEach((Consumer<StateRow>) stateRow -> stateRows.add(stateRow.threadState.trackIndex));
            return new ThreadVisibilityFilter(this, stateRows);
        }
    }

    /**
     * Static entry that lets other classes in this package rerun updateView.
     */
    static void refresh(final CallTreePanel panel) {
        panel.updateView();
    }
}
