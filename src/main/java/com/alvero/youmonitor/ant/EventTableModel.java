/*
 * Supplies the tree-table model behind the Ant event log. The panel's mode picks the row source: a
 * recursive timeline, a flat filtered list of Ant events, or groups of tasks by name. The model
 * then builds the Start, Duration and Name columns, using the panel's filter for comparators and
 * cell renderers. Roots and children are drawn from that one source through getRows and
 * getChildRows, and the Object-typed overrides adapt them to FilteredTreeModel.
 */
package com.alvero.youmonitor.ant;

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

import java.util.ArrayList;
import java.util.HashSet;

final class EventTableModel extends FilteredTreeModel {
    /**
     * Source of both the root rows and each node's children, fixed for the life of the model.
     */
    final ItemSource<ProfileNode> rows;
    /**
     * Index of the Name column, which the panel uses as the tree column.
     */
    final int nameColumn;
    final AntEventLogPanel context;

    EventTableModel(AntEventLogPanel context) {
        super(ProfileNode.EMPTY);

        this.context = context;
        // TIMELINE and PLAIN_LIST both keep only nodes matching AntNode.IS_ANT_NODE. GROUP_BY_TASK
        // builds groups from the panel's Build instead.
        switch (context.mode) {
            case TIMELINE:
                rows = new TypedEventProvider(new RecursiveEventProvider(context.context, AntNode.IS_ANT_NODE));
                break;
            case PLAIN_LIST:
                rows = new TypedEventProvider(new FilteredEventProvider(context.context, AntNode.IS_ANT_NODE));
                break;
            case GROUP_BY_TASK:
                rows = new TaskGroupProvider(context.context);
                break;
            default:
                throw new UnexpectedValueException(context.mode);
        }

        ArrayList<ColumnDefinition> columns = new ArrayList<>();

        // Each index is read from columns.size() just before its add, so Start is 0, Duration is 1
        // and Name is 2. Reordering the adds shifts them together.
        int startColumn = columns.size();
        columns.add(new ColumnDefinition("Start", context.filter.startComparator(this),
            context.filter.createTimelineColumn(context.context, this), "Event start time (time passed since the beginning of the very first event)").withSortOrder(1));

        int durationColumn = columns.size();
        columns.add(new ColumnDefinition("Duration", context.filter.durationComparator(InclusionMode.INCLUSIVE, this),
            context.filter.createDurationColumn(InclusionMode.INCLUSIVE, this, context.startTime), "Event duration").withSortOrder(-1));

        nameColumn = columns.size();
        columns.add(new ColumnDefinition("Name", new EventNameComparator(), new EventRowUpdater(context)));

        // A timeline opens sorted by Start. The task list and plain list open sorted by Duration.
        boolean defaultSort = (context.mode == EventMode.TIMELINE);
        setColumns(columns, defaultSort ? startColumn : durationColumn);
    }

    /**
     * A null result from the source is turned into an IllegalStateException instead of being
     * passed into the tree.
     */
    protected ProfileNode[] getRows() {
        ProfileNode[] result = rows.getItems();
        if (result == null) throw new IllegalStateException("Method must not return null");
        return result;
    }

    protected ProfileNode[] getChildRows(ProfileNode parent) {
        if (parent == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        ProfileNode[] result = rows.getItemsFor(parent);
        if (result == null) throw new IllegalStateException("Method must not return null");
        return result;
    }

    /**
     * Adds the item's ancestors to rows by delegating to EventTimeProvider.collectAncestors.
     */
    public void collectRows(HashSet<Object> rows, ProfileNode item) {
        if (rows == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        if (item == null) throw new IllegalArgumentException("Parameter 2 must not be null");
        EventTimeProvider.collectAncestors(rows, item);
    }

    /**
     * The raw-typed override casts each item to ProfileNode, so only ProfileNode items may be
     * passed in.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void collectNodes(HashSet nodes, Object item) {
        if (nodes == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        if (item == null) throw new IllegalArgumentException("Parameter 2 must not be null");
        collectRows(nodes, (ProfileNode) item);
    }

    /**
     * Children come from the same row source as the roots. In GROUP_BY_TASK mode that means
     * TaskGroupProvider.getItemsFor.
     */
    @SuppressWarnings("RedundantCast")
    @Override protected Object[] computeChildren(Object item) {
        if (item == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        Object[] result = getChildRows((ProfileNode) item);
        if (result == null) throw new IllegalStateException("Method must not return null");
        return result;
    }

    @SuppressWarnings("RedundantCast")
    @Override protected Object[] getRoots() {
        Object[] result = getRows();
        if (result == null) throw new IllegalStateException("Method must not return null");
        return result;
    }
}
