/*
 * Tab entry for a tab whose component is itself a chart.
 */
package com.alvero.n.calltree2;

import com.alvero.ui.TabPane;
import com.alvero.chart.series.CurveChart;
import org.jetbrains.annotations.NotNull;

import javax.swing.JComponent;

final class ComponentTabEntry extends TabEntry {
    final JComponent component;

    public ComponentTabEntry(int tabIndex, String title, TabPane tabs, JComponent component) {
        super(tabIndex, title, tabs);
        this.component = component;
    }

    @NotNull
    @Override
    public CurveChart<?> getContent() {
        // ViewInGraphAction creates this entry only when the component is a CurveChart, so the
        // cast holds there.
        return (CurveChart) component;
    }
}
