/*
 * Shows a snapshot's events in a tree table backed by a TimeRange model, with a legend and a
 * context menu of view and CPU usage actions, plus helpers that other views call to locate and
 * select events. Rebuilds are deferred: table filter changes and the settings refresher set
 * needsRefresh, and refreshIfShowing rebuilds only while the panel is on screen.
 * TimelineRefreshListener catches up when the panel is shown again. For tables with a resource
 * column, the event shown is the row whose parent is that resource row.
 */
package com.alvero.n.calltree2;

import com.alvero.util.collections.IntArrayValue;
import com.alvero.util.collections.IntCounterMap;
import com.alvero.actions.CopyTableAction;
import com.alvero.report.UsageStatistics;
import com.alvero.snapshot.BitSetCursor;
import com.alvero.snapshot.Column;
import com.alvero.snapshot.ConfigProperties;
import com.alvero.snapshot.EventColumn;
import com.alvero.snapshot.EventFilter;
import com.alvero.snapshot.EventTable;
import com.alvero.snapshot.ForeignKeyColumn;
import com.alvero.snapshot.ItemRef;
import com.alvero.snapshot.MultiRangeFilter;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.snapshot.StringValue2;
import com.alvero.ui.Anchor;
import com.alvero.ui.Fill;
import com.alvero.ui.LayoutConstraints;
import com.alvero.ui.PopupMenus;
import com.alvero.ui.SwingUtils;
import com.alvero.n.actions.ActionGroup;
import com.alvero.n.actions.ActionUtils;
import com.alvero.n.actions.SeparatorAction;
import com.alvero.deadlock.Formats;
import com.alvero.export.ExportName;
import com.alvero.ui.laf.LafTheme;
import com.alvero.treetable.TableScrollPane;
import com.alvero.treetable.FilteredTreeModel;
import com.alvero.treetable.TreeTable;
import com.alvero.util.Asserts;
import com.alvero.util.CleanupException;
import com.alvero.util.Dialogs;
import com.alvero.util.StringUtils;

import java.awt.Color;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JPanel;

public final class TimelinePanel extends JPanel {

    /**
     * Maximum length of summable string values in describeEvent, read once from configuration when
     * the class loads, with a default of 40.
     */
    private static final int strLenLimit = ConfigProperties.getInt("yk.timeline.str.len.limit", 40);

    private static final String placeholder = "-";

    final SnapshotDatabase snapshot;

    final TreeTable<TimelineEvent> eventTree;

    /**
     * Marks the model as stale; only refreshIfShowing clears it, after a rebuild.
     */
    boolean needsRefresh;

    private final EventColors tableFilter;

    final EventsPanel settings;

    static final Color closedEventColor = LafTheme.closedEventColor;

    static final Color openEventColor = LafTheme.openEventColor;

    private final EventFilter eventList;

    final EventTextCache descriptions;

    /**
     * Replaced on each rebuild with a new TimeRange built from the snapshot, table filter and
     * event list.
     */
    TimeRange model;

    public TimelinePanel(EventsPanel eventsPanel, SnapshotDatabase snapshot, EventFilter eventList, EventColors tableFilter) {
        super(new GridBagLayout());
        if (eventsPanel == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (snapshot == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        if (tableFilter == null) {
            throw new IllegalArgumentException("Parameter 4 must not be null");
        }
        this.descriptions = new EventTextCache(null);
        UsageStatistics.tagByOwnClass(this);
        this.snapshot = snapshot;
        this.eventList = eventList;
        this.settings = eventsPanel;
        this.tableFilter = tableFilter;
        // The model is built before the listener and the tree table exist, so it is non-null once
        // construction ends.
        this.rebuildModel();
        // A filter change only marks the panel stale; the rebuild waits until refreshIfShowing
        // finds the panel showing.
        this.tableFilter.addListener(() -> {
            this.needsRefresh = true;
            this.refreshIfShowing();
        });
        this.eventTree = new TreeTable<TimelineEvent>(new EventTableModel(this), "probes.timeline", "No events to show", new ExportName("Timeline"));
        // Menu groups, split by separators: the view-in actions, the thread stack trace, the two
        // new-tab actions (true, then false), the two CPU usage estimates, then copy.
        ActionGroup menu = new ActionGroup();
        menu.addAction(new SeparatorAction("View in"));
        menu.addAction(new ViewInTableAction2(this));
        menu.addAction(new ViewInCallTreeAction2(this));
        menu.addAction(new CurrentEventSelectAction(this, snapshot));
        menu.addAction(ActionGroup.SEPARATOR);
        menu.addAction(new ThreadStackTraceAction(this));
        menu.addAction(ActionGroup.SEPARATOR);
        menu.addAction(new ViewEventsInNewTabAction2(this, true));
        menu.addAction(new ViewEventsInNewTabAction2(this, false));
        menu.addAction(ActionGroup.SEPARATOR);
        menu.addAction(new CpuUsageRespectingThreadsAction(this));
        menu.addAction(new CpuUsageInAllThreadsAction(this));
        menu.addAction(ActionGroup.SEPARATOR);
        menu.addAction(ActionUtils.createAction(CopyTableAction.class));
        PopupMenus.setPopupMenu(this.eventTree, menu);
        this.add(new TimelineLegendPanel(), new LayoutConstraints(0, 0, 1, 1, 0.0D, 0.0D, Anchor.EAST, Fill.NONE, new Insets(3, 0, 3, 0)));
        this.add(new TableScrollPane(this.eventTree), new LayoutConstraints(0, 1, 1, 1, 1.0D, 1.0D, Anchor.CENTER, Fill.BOTH));
        // Both helpers receive this panel and keep their own reference; their refresh2 and onShow
        // call back into refreshIfShowing.
        new TimelineSettingsPanel(this, snapshot, this);
        new TimelineRefreshListener(this, this);
    }

    /**
     * Only saves which tree table columns are hidden; the model is not rebuilt here.
     */
    public void refresh() {
        this.eventTree.saveHiddenColumns();
    }

    /**
     * Needs both the stale flag and visibility. While the panel is hidden, the flag stays set and
     * the rebuild runs later, for example from TimelineRefreshListener.onShow.
     */
    final void refreshIfShowing() {
        if (this.needsRefresh && this.isShowing()) {
            this.rebuildModel();
            this.eventTree.refreshTree();
            SwingUtils.ensureLeadRowVisible(this.eventTree);
            this.needsRefresh = false;
        }

    }

    private void rebuildModel() {
        this.model = new TimeRange(this.snapshot, this.tableFilter, this.eventList);
    }

    /**
     * Scans every record of each visible table and keeps the one whose start time is closest to
     * targetTime. Returns null when no visible table has records.
     */
    public ItemRef findNearestEvent(long targetTime) {
        ItemRef nearest = null;
        long nearestTime = 0L;

        for (EventTable table : this.tableFilter.getVisibleTypes()) {
            BitSetCursor records = this.snapshot.cursorFor(table);

            while (records.hasNext()) {
                int record = records.next();
                long time = table.getStartTime(record);
                // The strict less-than keeps the earlier-found record on ties: for target 100 with
                // start times 90 then 110, the record at 90 wins.
                if (nearest == null || Math.abs(time - targetTime) < Math.abs(nearestTime - targetTime)) {
                    nearest = new ItemRef(table, record);
                    nearestTime = time;
                }
            }
        }

        return nearest;
    }

    /**
     * Maps a row to the event the timeline shows for it. A row in a table without a resource
     * column is its own event. Otherwise the row is a resource, and the result is the first
     * filtered event whose parent resolves to it, or null.
     */
    private TimelineEvent toTreeEvent(/** @NotNull */ ItemRef row) {
        if (row == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        EventTable treeTable = row.container;
        if (!treeTable.hasResourceColumn()) {
            return new TimelineEvent(treeTable, row.slot);
        }

        IntCounterMap map = this.snapshot.mainIndexMap;
        // Look for the event whose parent row is the given resource row
        for (int event : EventFilter.indicesOf(this.snapshot, this.eventList)) {
            // Each filtered event index is turned into a snapshot row through mainIndexMap before
            // that row's table is looked up.
            int resource = map.get(event);
            EventTable resourceTable = this.snapshot.getTableForRowRequired(resource);
            ForeignKeyColumn fltr = resourceTable.getParentColumn();
            if (fltr != null && fltr.resolveMasterRow(resource) == row.slot) {
                return new TimelineEvent(resourceTable, resource);
            }
        }

        return null;
    }

    public void showEvent(/** @NotNull */ ItemRef row) {
        if (row == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        TimelineEvent treeEvent = this.toTreeEvent(row);
        if (treeEvent == null) {
            throw new CleanupException("No event for this resource");
        } else {
            EventTable table = treeEvent.container;
            // A hidden table needs the user's consent: choice 0 includes the table, and any other
            // returned index leaves the timeline as it was.
            if (!this.tableFilter.isVisible(table)) {
                String choicesX = "Table \"" + table.getFullName() + "\" is not currently included to the timeline";
                String[] choices = new String[]{"Include Table", "Cancel"};
                int index = Dialogs.showChoiceDialogDefaultIcon(choicesX, "Example Suite 2019.1-b117", choices, 0);
                if (index != 0) {
                    return;
                }
                this.settings.listPanel.includeTable(table, true);
            }

            // This rebuilds only if including the table marked the panel stale and the panel is
            // showing. The whole model is then walked before selectValue, as selectTableEvent also
            // does before its isKnown check.
            this.refreshIfShowing();
            this.eventTree.getDataModel().walkAll();
            this.eventTree.selectValue(treeEvent);
            SwingUtils.ensureLeadRowVisible(this.eventTree);
        }
    }

    /**
     * Does nothing for tables hidden from the timeline. It first looks for a matching event at or
     * after the current selection, then falls back to a search from the first event.
     */
    public void selectTableEvent(/** @NotNull */ EventTable table) {
        if (table == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        if (this.tableFilter.isVisible(table)) {
            TimelineEvent lastEvent = this.eventTree.getSingleSelected();
            TimelineEvent event = lastEvent != null ? this.findEventInTable(table, lastEvent) : null;
            if (event == null) {
                event = this.findEventInTable(table, null);
            }

            if (event != null) {
                FilteredTreeModel<TimelineEvent> model = this.eventTree.getDataModel();
                model.walkAll();
                // The selection changes only if the walked model contains the event.
                if (model.isKnown(event)) {
                    this.eventTree.selectValue(event);
                    SwingUtils.ensureLeadRowVisible(this.eventTree);
                }
            }
        }
    }

    /**
     * Returns the first filtered event whose table is the given table or a descendant of it, or
     * null. When after is given, only event indices not below after.index count, and events in
     * tables with a resource column are skipped.
     */
    private TimelineEvent findEventInTable(/** @NotNull */ EventTable table, TimelineEvent after) {
        if (table == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        IntCounterMap map = this.snapshot.mainIndexMap;

        for (int event : EventFilter.indicesOf(this.snapshot, this.eventList)) {
            if (after == null || after.index <= event) {
                int resource = map.get(event);
                EventTable eventTable = this.snapshot.getTableForRowRequired(resource);
                if (!eventTable.hasResourceColumn()) {
                    // Walks from the event's table up the parent chain, so with root R and child C
                    // an event in C matches both table C and table R.
                    for (EventTable t = eventTable; t != null; t = t.getParentTable()) {
                        if (t == table) {
                            return new TimelineEvent(eventTable, resource);
                        }
                    }
                }
            }
        }

        return null;
    }

    void clearSelection() {
        this.eventTree.clearSelection();
    }

    final TimelineEvent getSelectedEvent() {
        return this.eventTree.getSingleSelected();
    }

    /**
     * Callers such as CpuUsageAction.applyCpuUsage and createFilter expect a selection. If
     * Asserts.fail returns, the null check below throws instead.
     */
    final /** @NotNull */ TimelineEvent requireSelectedEvent() {
        TimelineEvent selected = this.getSelectedEvent();
        if (selected == null) {
            Asserts.fail();
        }

        if (selected == null) {
            throw new IllegalStateException("Method must not return null");
        } else {
            return selected;
        }
    }

    /** @NotNull */ TimelineEvent[] toEvents(/** @NotNull */ IntArrayValue path, boolean selectParent) {
        if (path == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else {
            // Builds one event per row index in path, in order, each tied to the table that owns
            // that row. selectParent makes them TimelineDetailEvent instances, and an empty path
            // gives an empty array.
            int n = path.size();
            TimelineEvent[] array = new TimelineEvent[n];

            for (int i = 0; i < n; ++i) {
                int slot = path.get(i);
                EventTable treatAsEvent = this.snapshot.getTableForRowRequired(slot);
                array[i] = selectParent ? new TimelineDetailEvent(treatAsEvent, slot) : new TimelineEvent(treatAsEvent, slot);
            }

            if (array == null) {
                throw new IllegalStateException("Method must not return null");
            } else {
                return array;
            }
        }
    }

    /**
     * Builds a one-line description of a row. Non-exception string columns appear as name="value",
     * or as the bare value when the table shows a single column. Visible numeric columns appear as
     * name=number. Items are separated by three spaces, and the parent row's description follows
     * after " — ", recursively up to the root.
     */
    public static /** @NotNull */ String describeEvent(/** @NotNull */ EventTable table, int slot) {
        if (table == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        SnapshotDatabase snapshot = table.store;
        EventColumn[] columns = table.getDataColumns();
        // Counts the columns that could appear, whether or not this row has values for them; a
        // count of exactly one switches string output to the bare value.
        int shownCount = 0;
        for (EventColumn col : columns) {
            if (col != table.exceptionColumn && (col.isSummable() || col.isDetail() || col.isVisible())) {
                ++shownCount;
            }
        }

        StringBuilder description = new StringBuilder();

        for (EventColumn col2 : columns) {
            if (col2 == table.exceptionColumn) {
                continue;
            }
            String value;
            if (col2.isSummable() || col2.isDetail()) {
                int id = col2.getIntValue(slot);
                // An id of zero or less means no value, so the column is skipped and adds no
                // separator.
                if (id <= 0) {
                    continue;
                }

                // Detail columns hold their own strings, while summable columns store an id that
                // is resolved through the snapshot.
                value = col2.isDetail() ? ((StringValue2) col2).getString(slot) : snapshot.getStringById(id);
                if (StringUtils.isEmpty(value)) {
                    continue;
                }

                if (description.length() > 0) {
                    description.append("   ");
                }

                boolean valueOnly = shownCount == 1;
                if (!valueOnly) {
                    description.append(col2.name);
                    description.append("=\"");
                }

                // Only summable values are cut to strLenLimit. For summable column url holding "x"
                // and visible column size holding 12, the row reads url="x"   size=12.
                description.append(col2.isSummable() ? StringUtils.truncate(value, strLenLimit) : value);
                if (!valueOnly) {
                    description.append('"');
                }
            } else if (col2.isVisible()) {
                if (description.length() > 0) {
                    description.append("   ");
                }

                description.append(col2.name);
                description.append("=");
                long logicalValue = col2.getValue(slot);
                // Visible numeric columns are always written, zero included, formatted by
                // Formats.formatInteger.
                value = Formats.formatInteger(logicalValue);
                description.append(value);
            }
        }

        ForeignKeyColumn parentColumn = table.getParentColumn();
        if (parentColumn != null) {
            EventTable treeTable = table.getParentTable();
            if (treeTable == null) {
                Asserts.fail();
            }

            // The parent row is described by the same rules, so the text nests up to the root
            // table.
            String parent = describeEvent(treeTable, parentColumn.resolveMasterRow(slot));
            if (!parent.isEmpty()) {
                // No separator is added when this row produced no text, so such a row reads as its
                // parent's description alone.
                if (description.length() != 0 && !parent.startsWith(" \u2014 ")) {
                    description.append(" \u2014 ");
                }

                description.append(parent);
            }
        }

        String result = description.toString().trim();
        if (result == null) {
            throw new IllegalStateException("Method must not return null");
        } else {
            return result;
        }
    }

    /**
     * Builds the same filter as CpuUsageAction: it covers only the selected event's slot and
     * requires a selection.
     */
    EventFilter createFilter(boolean multiThreaded) {
        MultiRangeFilter result = new MultiRangeFilter(this.snapshot, multiThreaded);
        result.addEvent(this.requireSelectedEvent().slot);
        return result;
    }

    /**
     * Returns the formatted method name for the event's stack trace id from the frame column.
     * Returns "-" when the table has no frame column or the id is zero or less.
     */
    String getDetailText(/** @NotNull */ TimelineEvent task) {
        if (task == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else {
            Column frames = task.container.frameColumn;
            if (frames == null) {
                String detail = "-";
                if (detail != null) {
                    return detail;
                }
            } else {
                int traceId = frames.getIntValue(task.slot);
                if (traceId <= 0) {
                    String detail = "-";
                    if (detail != null) {
                        return detail;
                    }
                } else {
                    String detail = CallTreePanel.formatMethodName(this.snapshot, traceId, true, false);
                    if (detail != null) {
                        return detail;
                    }
                }
            }

            throw new IllegalStateException("Method must not return null");
        }
    }

    /**
     * Works like getDetailText, but reads the thread column and formats the id with
     * CallTreePanel.formatId.
     */
    private String getParentText(/** @NotNull */ TimelineEvent task) {
        if (task == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else {
            Column column = task.container.threadColumn;
            if (column == null) {
                String label = "-";
                if (label != null) {
                    return label;
                }
            } else {
                int id = column.getIntValue(task.slot);
                if (id <= 0) {
                    String label = "-";
                    if (label != null) {
                        return label;
                    }
                } else {
                    String label = CallTreePanel.formatId(this.snapshot, id);
                    if (label != null) {
                        return label;
                    }
                }
            }

            throw new IllegalStateException("Method must not return null");
        }
    }

    /**
     * Duration in whole milliseconds, truncated, or -1 when the event has no end; 2,700,000 ns
     * gives 2.
     */
    final long getElapsedMillis(/** @NotNull */ TimelineEvent task) {
        if (task == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else {
            EventTable table = task.container;
            if (table.hasNoEndAt(task.slot)) {
                return -1L;
            } else {
                long nanos = table.getDuration(task.slot);
                return nanos / 1000000L;
            }
        }
    }

    /**
     * Static access to the private getParentText, which gives the thread text of an event.
     */
    static /** @NotNull */ String textOf(TimelinePanel timeline, /** @NotNull */ TimelineEvent tableEvent) {
        return timeline.getParentText(tableEvent);
    }

}
