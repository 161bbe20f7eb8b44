/*
 * Owns the state behind the Threads tab: one StateRow per thread key, the time scale, the
 * selection and cursor, and the filter settings. It rebuilds the rows' event lists and telemetry
 * samples when the database or a setting changes. Rows are created only through stateFor, so they
 * appear while data is walked and stay afterwards. onSnapshotChanged handles database changes by
 * running rebuildIndices for events and rebuildBlocks for telemetry, while the setters for filter,
 * sort, collapse and color visibility run the same rebuilds or reset rows; every change ends in
 * synchronous ChangeListener2 callbacks.
 */
package com.alvero.ui.timeline;


import com.alvero.util.collections.IntCounterMap;
import com.alvero.util.collections.IntMap;
import com.alvero.util.collections.ObjectProcedure;
import com.alvero.deadlock.ChangeTracker;
import com.alvero.obfuscator.timeline.ScaleMode;
import com.alvero.obfuscator.timeline.SelectionModel;
import com.alvero.obfuscator.timeline.TimeCursor;
import com.alvero.obfuscator.timeline.TimeInterval;
import com.alvero.obfuscator.timeline.TimeModel;
import com.alvero.obfuscator.timeline.TimeScale;
import com.alvero.n.calltree2.EventColors;
import com.alvero.n.calltree2.TableScope;
import com.alvero.snapshot.BlockIterator;
import com.alvero.snapshot.CallNode;
import com.alvero.snapshot.EventFilter;
import com.alvero.snapshot.EventTable;
import com.alvero.snapshot.SampleBlock;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.util.Asserts;
import com.alvero.util.Result;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * Keeps one StateRow per key, created on demand by stateFor and never removed here. It rebuilds
 * the rows' events and samples when the snapshot changes and notifies ChangeListener2 instances.
 */
final class ThreadStatesModel {

    final ColumnSet columns;
    /**
     * -1 means no current index.
     */
    private int currentIndex;
    /**
     * Rows by thread key, filled only by stateFor; getNode never adds one.
     */
    private final IntMap<StateRow> states;

    private NamedComparator comparator;
    /**
     * Starts true; false limits ThreadStateView to runnable and blocked bars.
     */
    private boolean filterEnabled;

    private final EventFilter eventFilter;
    /**
     * Source of the blocks that rebuildBlocks walks, through getChanges.
     */
    private final ChangeTracker changeTracker;
    private final ArrayList<ChangeListener2> listeners;
    /**
     * Null until setStateFilter; the model only stores it and resets rows.
     */
    private LiveStateFilter stateFilter;
    /**
     * Null until setMethodFilter is called.
     */
    private FilterMatcher methodFilter;
    /**
     * Starts true; only a collapsed model collects events in rebuildIndices.
     */
    private boolean collapsed;
    final SnapshotDatabase database;
    /**
     * Shared by every ThreadStateView to map times to pixels.
     */
    final TimeModel timeModel;
    final SelectionModel selection;
    final TimeCursor cursor;
    final EventColors colors;

    public ThreadStatesModel(final SnapshotDatabase database) {
        super();
        this.listeners = new ArrayList<>(2);
        this.timeModel = new TimeModel();
        this.selection = new SelectionModel();
        this.cursor = new TimeCursor();
        this.columns = new ColumnSet();
        this.currentIndex = -1;
        this.states = new IntMap<>();
        this.filterEnabled = true;
        // Both flags start true, so all bars are painted and events are collected.
        this.collapsed = true;
        // The fields above are set before this check, but a null database throws before any
        // listener or tracker exists.
        if (database == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else {
            this.database = database;
            // Fixed to null, so every indicesOf call below gets a null filter.
            this.eventFilter = null;
            this.colors = new EventColors(database, TableScope.DEFAULT2);
            // A change in color visibility rebuilds indices and fires FILTER_UPDATE.
            this.colors.addListener(() -> this.rebuildIndices(false));
            // getTimeline is used here without a null check, so the database must have a timeline.
            final TimeScale scaleSetting = database.getTimeline();
            // A static scale uses the stored factor. Any other mode starts with 100 fixed ticks.
            if (scaleSetting.getType() == ScaleMode.STATIC) {
                // A static scale takes the timeline's stored factor at once; onSnapshotChanged
                // replaces it later when the scope changes.
                this.timeModel.setScale(scaleSetting.getFactor());
            } else {
                this.timeModel.setFixedTicks(100);
            }
            this.changeTracker = new ChangeTracker(database);
        }
    }

    public final int getCurrentIndex() {
        return this.currentIndex;
    }

    public final void setCurrentIndex(final int currentIndex) {
        // Example: going from -1 to 4, listeners get onIndexChange(4, -1).
        final int current = this.currentIndex;
        // Setting the same value fires nothing.
        if (current == currentIndex) return;
        this.currentIndex = currentIndex;
        // Listeners get the new index first, then the old one.
        this.fireIndexChanged(currentIndex, current);
    }

    private void fireIndexChanged(final int currentIndex, final int current) {
        // Listeners run in registration order and finish before setCurrentIndex returns.
        for (final ChangeListener2 listener : this.listeners) {
            listener.onIndexChange(currentIndex, current);
        }
    }

    public final void addListener(final ChangeListener2 changeListener2) {
        if (changeListener2 == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else {
            // The same listener added twice is called twice.
            this.listeners.add(changeListener2);
        }
    }

    private void resetStates() {
        // ResetVisitor runs once for each row present now.
        this.visit(new ResetVisitor(this));
    }

    private void fireChange(final ChangeKind changeKind) {
        if (changeKind == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else {
            // A listener that throws stops the rest from running.
            this.listeners.forEach(listener -> listener.onChange(changeKind));
        }
    }

    public final int getCount() {
        // Counts every row ever created, including rows that getNodes filters out.
        return this.states.size();
    }

    public void visit(final ObjectProcedure<StateRow> valueVisitor) {
        if (valueVisitor == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else {
            // The visit order is whatever IntMap.forEachValue gives.
            this.states.forEachValue(valueVisitor);
        }
    }

    public final StateRow getNode(final int index) {
        // Unlike stateFor, this never creates a row, so an unknown key throws
        // IllegalStateException.
        final StateRow stateRow = this.states.get(index);
        if (stateRow == null) {
            throw new IllegalStateException("Method must not return null");
        } else {
            return stateRow;
        }
    }

    /**
     * Returns only rows that pass matchesFilter, sorted by the comparator if one is set and
     * otherwise in map visit order.
     */
    public final ArrayList<StateRow> getNodes() {
        final ArrayList<StateRow> nodes = new ArrayList<>(this.states.size());
        this.visit(new CollectVisitor(this, nodes));
        if (this.comparator != null) {
            nodes.sort((Comparator<StateRow>) (first, second) -> this.comparator.compare(first, second));
        }
        if (nodes == null) {
            throw new IllegalStateException("Method must not return null");
        } else {
            return nodes;
        }
    }

    public final boolean isFilterEnabled() {
        return this.filterEnabled;
    }

    public final void setFilterEnabled(final boolean filterEnabled) {
        // There is no equality check, so setting the same value still resets rows and fires.
        this.filterEnabled = filterEnabled;
        // Rows are reset before listeners run, so listeners see cleared state.
        this.resetStates();
        this.fireChange(ChangeKind.FILTER_UPDATE);
    }

    public final void setComparator(final NamedComparator comparator) {
        // Sorting only reorders rows, so no reset is needed.
        this.comparator = comparator;
        this.fireChange(ChangeKind.FILTER_UPDATE);
    }

    public final LiveStateFilter getStateFilter() {
        return this.stateFilter;
    }

    public final void setStateFilter(final LiveStateFilter stateFilter) {
        // As in setFilterEnabled, rows are reset before FILTER_UPDATE.
        this.stateFilter = stateFilter;
        this.resetStates();
        this.fireChange(ChangeKind.FILTER_UPDATE);
    }

    public final FilterMatcher getMethodFilter() {
        return this.methodFilter;
    }

    public final void setMethodFilter(final FilterMatcher methodFilter) {
        this.methodFilter = methodFilter;
        this.resetStates();
        // Rebuilding indices also fires FILTER_UPDATE.
        this.rebuildIndices(false);
    }

    public final boolean isCollapsed() {
        return this.collapsed;
    }

    public final void setCollapsed(final boolean collapsed) {
        this.collapsed = collapsed;
        // When not collapsed, rebuildIndices collects no events, so every row is reset and left
        // empty.
        this.rebuildIndices(false);
    }

    /**
     * The interval starts at the earlier of the database start (0 when the count is -1) and the
     * first filtered event's start divided by 1,000,000. With no events the event start is
     * Long.MAX_VALUE, so min picks the database start. For example, a start of 1200 and an event
     * at 900_000_000 give a start of 900.
     */
    public final void updateTimeRange() {
        final int totalCount = this.database.getCount();
        final long startTime = (totalCount != -1) ? this.database.getStartTime(totalCount) : 0L;
        final int[] indices = EventFilter.indicesOf(this.database, this.eventFilter);
        long eventStart;
        if (indices.length != 0) {
            // Only the first event index is read, mapped through mainIndexMap to its table row.
            final int row = this.database.mainIndexMap.get(indices[0]);
            eventStart = this.database.getTableForRowRequired(row).getStartTime(row) / 1000000L;
        } else {
            eventStart = Long.MAX_VALUE;
        }
        final TimeInterval interval = new TimeInterval(Math.min(startTime, eventStart), this.database.getTotalCount());
        this.timeModel.setInterval(interval);
    }

    /**
     * Marks every row, feeds the changed blocks into row timing, then closes every row. Passing
     * true suppresses FILTER_UPDATE for callers that fire their own event.
     */
    private void rebuildBlocks(final boolean b) {
        // visitor carries a disabled block's index and visitor2 the walked index to every row.
        final SetIndexVisitor visitor = new SetIndexVisitor();
        final SetCountVisitor visitor2 = new SetCountVisitor();
        final Result result = new Result();
        // getChanges fills result, which BeginUpdateVisitor then receives.
        final BlockIterator blockIterator = this.changeTracker.getChanges(result);
        // Existing rows are flagged here. Rows created inside the loop are begun and flagged
        // there, so EndUpdateVisitor finds every row flagged.
        this.visit(new BeginUpdateVisitor(this, result));
        while (blockIterator.isActive()) {
            // getLevel gives the telemetry block index of the current change.
            final int index = blockIterator.getLevel();
            // The visitors are reused, so their fields must be set for each block before visiting.
            visitor.index = index;
            visitor2.count = index;
            // The block is read without a null check, so every reported index must have a block.
            final SampleBlock block = this.database.telemetry.get(index);
            final CallNode[] array = block.nodes;
            if (block.enabled) {
                // Nodes are walked from last to first, and each node's position i goes to
                // addSample.
                for (int i = array.length - 1; i >= 0; --i) {
                    // The node's methodId is the row key, so a thread first seen here gets its row
                    // now.
                    final StateRow stateRow = this.stateFor(array[i].methodId);
                    // A row already flagged in this pass is not begun again, which keeps
                    // beginUpdate from nesting.
                    if (!stateRow.flagged) {
                        stateRow.timing.beginUpdate();
                        stateRow.flagged = true;
                    }
                    // i is the node's position in this block, which the track stores so it can
                    // find the node again later.
                    stateRow.timing.addSample(index, i);
                }
            } else {
                // A disabled block must have no nodes. Every row just records the block index.
                if (array.length != 0) {
                    Asserts.fail();
                }
                this.visit(visitor);
            }
            // Runs for every block, enabled or not, and gives all rows the current block index as
            // the count.
            this.visit(visitor2);
        }
        // Runs after the last block, so each row's update spans every block of this pass.
        this.visit(new EndUpdateVisitor(this));
        if (!b) {
            // onSnapshotChanged passes true and fires DATABASE_UPDATE itself.
            this.fireChange(ChangeKind.FILTER_UPDATE);
        }
    }

    private void rebuildIndices(final boolean b) {
        // Same flag protocol as rebuildBlocks, applied to threadState. Every row must be unflagged
        // when this starts.
        this.visit(new BeginRebuildVisitor(this));
        if (this.isCollapsed()) {
            // The mask is indexed by tableId and is read once per rebuild.
            final boolean[] visibilityMask = this.colors.getVisibilityMask();
            final IntCounterMap eventRows = this.database.mainIndexMap;
            final int[] indices = EventFilter.indicesOf(this.database, this.eventFilter);
            for (int i = 0, length = indices.length; i < length; ++i) {
                final int index = indices[i];
                // mainIndexMap turns an event index into the table row that getTableForRowRequired
                // and getThreadAt use.
                final int value = eventRows.get(index);
                final EventTable tableForRowRequired = this.database.getTableForRowRequired(value);
                // Events from tables hidden by the color mask are skipped.
                if (visibilityMask[tableForRowRequired.tableId]) {
                    // The event's thread id goes to stateFor, the same key telemetry rows use, so
                    // the events and samples of one thread meet in one row.
                    final StateRow stateRow = this.stateFor(tableForRowRequired.getThreadAt(value));
                    // Rows created inside this loop missed BeginRebuildVisitor, so they are reset
                    // and flagged here.
                    if (!stateRow.flagged) {
                        stateRow.threadState.reset();
                        stateRow.flagged = true;
                    }
                    // addEvent gets both the event index and its table row.
                    stateRow.threadState.addEvent(tableForRowRequired, index, value);
                }
            }
        }
        this.visit(new EndRebuildVisitor(this));
        if (!b) {
            this.fireChange(ChangeKind.FILTER_UPDATE);
        }
    }

    public final void onSnapshotChanged(final ViewSnapshot viewSnapshot, final ViewSnapshot viewSnapshot2) {
        if (viewSnapshot == null) {
            // Both snapshots are required; the panel's first call passes its initial -1 snapshot
            // as the first one.
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else if (viewSnapshot2 == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        } else {
            // The time range is updated first, then the scale, then rows are rebuilt with events
            // suppressed. A single DATABASE_UPDATE follows when the stamp or offset changed. A
            // scope-only change rebuilds indices but fires nothing.
            final boolean stampChanged = SnapshotDiffer.stampChanged(viewSnapshot, viewSnapshot2);
            final boolean offsetChanged = SnapshotDiffer.offsetChanged(viewSnapshot, viewSnapshot2);
            // b is true when the stamp or the offset changed, and only then is the time range
            // updated.
            final boolean b = stampChanged || offsetChanged;
            final boolean scopeChanged = SnapshotDiffer.scopeChanged(viewSnapshot, viewSnapshot2);
            if (b) {
                this.updateTimeRange();
            }
            if (this.database.getTimeline().getType() == ScaleMode.STATIC && scopeChanged) {
                // Fixed ticks are cleared before the scale is set. Outside this branch the tick
                // count must not be negative.
                this.timeModel.setFixedTicks(-1);
                this.timeModel.setScale(viewSnapshot2.scope);
            } else if (this.timeModel.getTicks() < 0) {
                // Reached when a non-static scale, or a static one whose scope is unchanged, finds
                // a negative tick count.
                Asserts.fail();
            }
            // Example: going from (stamp 5, offset 7, scope a) to (6, 7, a) updates the range,
            // rebuilds indices, leaves blocks alone and fires one DATABASE_UPDATE.
            if (stampChanged || scopeChanged) {
                this.rebuildIndices(true);
            }
            // Blocks are rebuilt only on an offset change; a stamp-only change leaves the samples
            // as they were.
            if (offsetChanged) {
                this.rebuildBlocks(true);
            }
            if (stampChanged || offsetChanged) {
                // Fired after both rebuilds, so listeners see rows already rebuilt.
                this.fireChange(ChangeKind.DATABASE_UPDATE);
            }
        }
    }

    /**
     * Creates and stores the row on first access, so any key seen in the data gets a row.
     */
    private StateRow stateFor(final int index) {
        StateRow stateRow = this.states.get(index);
        if (stateRow == null) {
            // The new row gets this model and its key, and stays in the map from then on.
            stateRow = new StateRow(this, index);
            this.states.put(index, stateRow);
        }
        if (stateRow == null) {
            throw new IllegalStateException("Method must not return null");
        } else {
            return stateRow;
        }
    }
}
