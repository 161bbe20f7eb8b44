/*
 * Records a tab's index, title and pane. Each subclass supplies the chart that belongs to that tab
 * for the View in Graph menu.
 */
package com.alvero.n.calltree2;

import com.alvero.ui.TabPane;
import com.alvero.chart.series.CurveChart;

abstract class TabEntry {
    final int tabIndex;
    final String title;
    final TabPane tabs;

    public TabEntry(int tabIndex, String title, TabPane tabs) {
        this.tabIndex = tabIndex;
        this.title = title;
        this.tabs = tabs;
    }

    public abstract CurveChart<?> getContent();
}
