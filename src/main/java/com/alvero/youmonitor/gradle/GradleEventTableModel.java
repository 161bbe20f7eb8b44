/*
 * Supplies the tree-table model behind the Gradle event panel. The view mode picks the row source:
 * a recursive walk of Gradle events for the timeline, or a flat list of Gradle tasks. The model
 * then builds the Start, Duration and Name columns from the panel's selection helper. Roots and
 * children both come from that source, and the Object-typed overrides adapt them to
 * FilteredTreeModel.
 */
package com.alvero.youmonitor.gradle;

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

final class GradleEventTableModel extends FilteredTreeModel {
    /**
     * The single source of roots and children for the model's lifetime.
     */
    final ItemSource<ProfileNode> rows;
    final int nameColumn;
    final GradleEventPanel panel;

    GradleEventTableModel(GradleEventPanel panel) {
        super(ProfileNode.EMPTY);

        this.panel = panel;
        // TIMELINE keeps any GradleEvent in a recursive walk. TASK_LIST keeps only GradleTask
        // events as a flat filtered list. Any other mode throws.
        switch (panel.viewMode) {
            case TIMELINE:
                rows = new TypedEventProvider(new RecursiveEventProvider(panel.profile, GradleEvent.gradleFilter));
                break;
            case TASK_LIST:
                rows = new TypedEventProvider(new FilteredEventProvider(panel.profile, GradleTask.taskFilter));
                break;
            default:
                throw new UnexpectedValueException(panel.viewMode);
        }

        ArrayList<ColumnDefinition> columns = new ArrayList<>();

        // Indices are taken from columns.size() before each add, giving Start 0, Duration 1 and
        // Name 2.
        int startColumn = columns.size();
        columns.add(new ColumnDefinition("Start", panel.selection.startComparator(this),
            panel.selection.createTimelineColumn(panel.profile, this), "Event start time (time passed since the beginning of the very first event)").withSortOrder(1));

        int durationColumn = columns.size();
        // Duration is measured inclusively and rendered with the panel's startTime.
        columns.add(new ColumnDefinition("Duration", panel.selection.durationComparator(InclusionMode.INCLUSIVE, this),
            panel.selection.createDurationColumn(InclusionMode.INCLUSIVE, this, panel.startTime), "Event duration").withSortOrder(-1));

        nameColumn = columns.size();
        columns.add(new ColumnDefinition("Name", new ItemComparator(), new ItemUpdate(panel)));

        // The timeline opens sorted by Start. The task list opens sorted by Duration.
        boolean defaultSort = (panel.viewMode == GradleViewMode.TIMELINE);
        setColumns(columns, defaultSort ? startColumn : durationColumn);
    }

    /**
     * A null result from the row source becomes an IllegalStateException.
     */
    protected ProfileNode[] getRows() {
        ProfileNode[] result = rows.getItems();
        if (result == null) throw new IllegalStateException("Method must not return null");
        return result;
    }

    /**
     * Children of any node also come from the row source, through getItemsFor.
     */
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
     * Items reaching this raw-typed override must be ProfileNode, since they are cast before
     * delegating.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void collectNodes(HashSet nodes, Object item) {
        if (nodes == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        if (item == null) throw new IllegalArgumentException("Parameter 2 must not be null");
        collectRows(nodes, (ProfileNode) item);
    }

    /**
     * Thin adapters that expose the typed row methods through FilteredTreeModel's Object-based
     * hooks.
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
