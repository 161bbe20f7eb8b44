/*
 * Tab entry for a selector panel that has a default view; its chart is whatever content the
 * selector has selected at the time of reading.
 */
package com.alvero.n.calltree2;

import com.alvero.ui.TabPane;
import com.alvero.chart.series.CurveChart;
import com.alvero.n.sidebar.SelectorPanel;
import org.jetbrains.annotations.NotNull;

final class ViewTabEntry extends TabEntry {
    final SelectorPanel view;

    public ViewTabEntry(int tabIndex, String title, TabPane tabs, SelectorPanel view) {
        super(tabIndex, title, tabs);
        this.view = view;
    }

    @NotNull
    @Override
    public CurveChart<?> getContent() {
        return view.getSelectedContent();
    }
}
