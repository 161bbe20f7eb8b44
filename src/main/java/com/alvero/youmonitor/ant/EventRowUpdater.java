/*
 * Draws the Name cell of the Ant event table for each ProfileNode row. It asks the owning panel's
 * model for the row's parent, then writes a call count, status or end marker, and finally the
 * event or task-group text. The panel's isPlainList setting decides which marker is written and
 * whether Event.writeEvent gets optional=true.
 */
package com.alvero.youmonitor.ant;

import com.alvero.treetable.CellRenderState;
import com.alvero.ui.AbstractDataRenderer;
import com.alvero.ui.Spacing;
import com.alvero.ui.StyledColor;
import com.alvero.util.UnexpectedValueException;
import com.alvero.youmonitor.Event;
import com.alvero.youmonitor.dashboard.AggregateStats;
import com.alvero.youmonitor.dashboard.ProfileNode;

final class EventRowUpdater extends AbstractDataRenderer<ProfileNode> {
    final AntEventLogPanel owner;

    EventRowUpdater(AntEventLogPanel owner) {
        this.owner = owner;
    }

    @Override
    protected void configure(CellRenderState<? extends ProfileNode> cs) {
        if (cs == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        ProfileNode item = cs.value;

        // The parent comes from the live table model, so the same node can draw differently
        // depending on where it sits in the tree.
        ProfileNode parent = owner.list.getDataModel().getParent(item);
        if (parent instanceof AntTaskRecorder) {
            int count = ((AggregateStats) parent).getCount(item);
            // A count of 1 draws nothing. A count of 3 draws formatCallCount(3) in the muted
            // color, followed by small spacing.
            if (count > 1) {
                setAction(owner.formatCallCount(count), StyledColor.MUTED);
                addSpacing(Spacing.small);
            }
        }
        // Stays true for root rows (parent == null) and in tree modes. Only plain-list child rows
        // pass false to writeEvent.
        boolean optional = true;

        if (parent != null) {
            if (owner.filter.isPlainList()) {
                Event.writeEnd(this);
                optional = false;
            } else {
                ((Event) item).writeStatus(this);
            }
        }

        if (item instanceof Event) {
            Event.writeEvent(this, (Event) item, parent, optional);
        } else if (item instanceof AntTaskRecorder) {
            setTitle(((AntTaskRecorder) item).name);
            addSpacing(Spacing.small);
            int size = ((AggregateStats) item).getSize();
            setAction(owner.formatCallCount(size), StyledColor.MUTED);
        } else {
            // Only Event and AntTaskRecorder rows are allowed; any other node type fails here.
            throw new UnexpectedValueException(item);
        }
    }
}
