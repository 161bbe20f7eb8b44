/*
 * Renders the Name cell of each event-table row. It looks up the row's parent in the panel's table
 * model. Under a GroupEvent parent, a count above one is shown as a suffix. Child rows then get
 * either an end marker in the plain-list modes or the event's status in timeline mode. Last, the
 * row's own text is written: an Event through Event.writeEvent, a GroupEvent as its phase plus its
 * size.
 */
package com.alvero.youmonitor.events2;

import com.alvero.ui.AbstractDataRenderer;
import com.alvero.ui.Spacing;
import com.alvero.ui.StyledColor;
import com.alvero.treetable.CellRenderState;
import com.alvero.util.UnexpectedValueException;
import com.alvero.youmonitor.Event;
import com.alvero.youmonitor.dashboard.AggregateStats;
import com.alvero.youmonitor.dashboard.ProfileNode;
import org.jetbrains.annotations.NotNull;

final class EventSelectionHandler extends AbstractDataRenderer<ProfileNode> {

    final EventLogPanel panel;

    EventSelectionHandler(@NotNull EventLogPanel panel) {
        this.panel = panel;
    }

    @Override
    protected void configure(@NotNull CellRenderState<? extends ProfileNode> r) {
        ProfileNode o = r.value;

        ProfileNode parentRow = (ProfileNode) panel.table.getDataModel().getParent(o);
        if (parentRow instanceof GroupEvent) {
            AggregateStats stats = (AggregateStats) parentRow;
            int count = stats.getCount(o);
            // A count of 1 shows nothing, so only events occurring more than once in the group
            // carry a count.
            if (count > 1) {
                setAction(panel.formatEventCount(count), StyledColor.SECONDARY);
                setPosition(Spacing.small);
            }
        }

        // Passed to writeEvent along with the parent row; it is cleared only for child rows in the
        // plain-list modes.
        boolean excludeParent = true;
        if (parentRow != null) {
            if (panel.modeFilter.isPlainList()) {
                Event.writeEnd(this);
                excludeParent = false;
            }
            else {
                // Reached only in TIMELINE mode, where every child row is treated as an Event; a
                // row of another type would throw ClassCastException here.
                Event event = (Event) o;
                event.writeStatus(this);
            }
        }

        if (o instanceof Event) {
            Event.writeEvent(this, (Event) o, parentRow, excludeParent);
        }
        else if (o instanceof GroupEvent) {
            GroupEvent g = (GroupEvent) o;
            setTitle(g.phase);
            setPosition(Spacing.small);

            int count = ((AggregateStats) o).getSize();
            setAction(panel.formatEventCount(count), StyledColor.SECONDARY);
        }
        else {
            // Rows are expected to be either events or groups; any other type is rejected.
            throw new UnexpectedValueException(o);
        }
    }
}
