/*
 * Tab entry for a tab holding a PerformanceChartsPanel; the chart it offers is that panel's first
 * series.
 */
package com.alvero.n.calltree2;

import com.alvero.ui.TabPane;
import com.alvero.counters.ui.PerformanceChartsPanel;
import com.alvero.chart.series.CurveChart;

import javax.swing.JComponent;

final class ListTabEntry extends TabEntry {
    final JComponent component;

    ListTabEntry(int tabIndex, String title, TabPane tabs, JComponent component) {
        super(tabIndex, title, tabs);
        this.component = component;
    }

    @Override
    public CurveChart<?> getContent() {
        // The cast holds because ViewInGraphAction creates this entry only for
        // PerformanceChartsPanel components.
        return ((PerformanceChartsPanel) component).getFirstSeries();
    }
}
