/*
 * Popup menu action that opens the build picked on a chart. Before the menu action runs,
 * beforeAction fills buildNumber from the hovered point, or else from the index at the primary
 * selection's time. It names and enables the item only when that index lies inside the model's
 * item count. performAction then passes the build at the stored index to the owner's mapper, so
 * updateLabel must run before openBuild.
 */
package com.alvero.youmonitor.metrics2;

import com.alvero.n.actions.ActionItem;
import com.alvero.n.binding.UiContext;
import com.alvero.chart.series.CurveChart;
import com.alvero.chart.series.DirtyRegion;
import com.alvero.obfuscator.timeline.TimePoint;
import com.alvero.youmonitor.n.popup.DefaultPopup;
import com.alvero.youmonitor.log.Build;
import org.jetbrains.annotations.NotNull;

class OpenBuildAction extends ActionItem {
    final TrendChartFactory owner;
    final CurveChart chart;
    /**
     * -1 means no build; updateLabel resets it to -1 before each lookup, so an old index is never
     * reused.
     */
    int buildNumber = -1;

    public OpenBuildAction(final TrendChartFactory owner, final CurveChart chart) {
        this.owner = owner;
        this.chart = chart;
    }

    public void updateLabel(final @NotNull DefaultPopup popup) {
        DirtyRegion hover = chart.getHover();
        buildNumber = -1;
        // A hovered point wins over the selection, and the selection is read only when nothing is
        // hovered.
        if (hover != null) {
            buildNumber = hover.index;
        } else {
            TimePoint point = chart.getSelection().getPrimary();
            if (point != null) {
                buildNumber = owner.context.indexAt(point.time);
            }
        }

        // the label shows the zero-based index as a one-based build number
        if (buildNumber >= 0 && buildNumber < owner.context.getItemCount()) {
            setName("Open Build #" + (buildNumber + 1));
            setEnabled(true);
        } else {
            setName("Open Build");
            setEnabled(false);
        }
    }

    /**
     * Reads the index stored by updateLabel; the action is disabled unless that index was inside
     * the item range.
     */
    public void openBuild(final @NotNull DefaultPopup popup) {
        Build build = owner.context.getItem(buildNumber);
        owner.mapper.apply(build);
    }

    @Override
    public void performAction(final @NotNull UiContext context) {
        // The UiContext passed in is cast to DefaultPopup; both hooks rely on the menu running
        // inside that popup type.
        openBuild((DefaultPopup) context);
    }

    @Override
    public void beforeAction(final @NotNull UiContext context) {
        updateLabel((DefaultPopup) context);
    }
}
