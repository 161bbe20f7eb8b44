/*
 * Tree model behind the event log table. The panel's mode picks the row source: a recursive event
 * provider for TIMELINE, a flat filtered provider for PLAIN_LIST, or phase groups for
 * GROUP_BY_PHASE, all read through getRoots and computeChildren. It defines the Start, Duration
 * and Name columns, whose comparators and cell renderers mostly come from the panel's modeFilter.
 * The initial sort is by Start in timeline mode and by Duration otherwise.
 */
package com.alvero.youmonitor.events2;

import com.alvero.treetable.ColumnDefinition;
import com.alvero.treetable.FilteredTreeModel;
import com.alvero.util.UnexpectedValueException;
import com.alvero.youmonitor.dashboard.EventTimeProvider;
import com.alvero.youmonitor.dashboard.FilteredEventProvider;
import com.alvero.youmonitor.dashboard.InclusionMode;
import com.alvero.youmonitor.dashboard.ItemSource;
import com.alvero.youmonitor.dashboard.ProfileNode;
import com.alvero.youmonitor.dashboard.RecursiveEventProvider;
import com.alvero.youmonitor.dashboard.TypedEventProvider;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.HashSet;

final class EventTableModel extends FilteredTreeModel<ProfileNode> {

    final EventLogPanel panel;

    @NotNull
    final ItemSource<ProfileNode> rows;
    final int nameColumn;

    EventTableModel(@NotNull EventLogPanel panel) {
        super(ProfileNode.EMPTY);
        this.panel = panel;

        switch (panel.mode) {
            case TIMELINE:
                this.rows = new TypedEventProvider(new RecursiveEventProvider(panel.session, MavenEvent.FILTER));
                break;
            case PLAIN_LIST:
                this.rows = new TypedEventProvider(new FilteredEventProvider(panel.session, MavenEvent.FILTER));
                break;
            case GROUP_BY_PHASE:
                this.rows = new PhaseGroupSource(panel.session);
                break;
            default:
                // Unreachable for the three current constants; a new ViewMode without a row source
                // fails here.
                throw new UnexpectedValueException(panel.mode);
        }

        // Each column index is taken from the list size just before its add, so indices stay right
        // if a column is inserted above.
        ArrayList<ColumnDefinition> columns = new ArrayList();

        int startColumn = columns.size();
        columns.add(new ColumnDefinition("Start",
            panel.modeFilter.startComparator(this),
            panel.modeFilter.createTimelineColumn(panel.session, this),
            "Event start time (time passed since the beginning of the very first event)"
        ).withSortOrder(1));

        int main = columns.size();
        columns.add(new ColumnDefinition("Duration",
            panel.modeFilter.durationComparator(InclusionMode.INCLUSIVE, this),
            panel.modeFilter.createDurationColumn(InclusionMode.INCLUSIVE, this, panel.sessionStart),
            "Event duration")
            .withSortOrder(-1));

        nameColumn = columns.size();
        columns.add(new ColumnDefinition("Name", new EventComparator(), new EventSelectionHandler(panel)));

        // For example, TIMELINE passes index 0 (Start), and the other two modes pass 1 (Duration).
        setColumns(columns, panel.mode == ViewMode.TIMELINE ? startColumn : main);
    }

    @NotNull
    @Override
    protected ProfileNode[] getRoots() {
        return rows.getItems();
    }

    @NotNull
    @Override
    protected ProfileNode[] computeChildren(@NotNull ProfileNode node) {
        return rows.getItemsFor(node);
    }

    @Override
    public void collectNodes(@NotNull HashSet<Object> exclude, @NotNull ProfileNode row) {
        // Adds the row's ancestors to the given set through EventTimeProvider.collectAncestors.
        EventTimeProvider.collectAncestors(exclude, row);
    }

    public boolean isSelectable(@NotNull ProfileNode row) {
        // Group header rows cannot be selected; only event rows can.
        return !(row instanceof GroupEvent);
    }
}
