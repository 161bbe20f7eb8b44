/*
 * Builds the component shown under the graph for the primary selected point: the stack of an
 * in-range event, the per-thread stacks of an in-range telemetry sample, or an explanatory
 * message. Model and selection changes call refresh, which forgets the last shown event and sample
 * indices and then rebuilds; refreshView keeps them, so an unchanged point is not rebuilt. The
 * toolbar supplies the thread scope, the filter flag and the summary label, and each built
 * component is handed to the trace panel in the center.
 */
package com.alvero.ui.timeline;

import com.alvero.snapshot.CallNode;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.snapshot.ProfileThread;
import com.alvero.snapshot.SampleBlock;
import com.alvero.ui.MessageLabel;
import com.alvero.ui.RichLabel;
import com.alvero.ui.StyledColor;
import com.alvero.ui.SwingUtil;
import com.alvero.deadlock.GraphUtils;
import com.alvero.deadlock.TimeScale;
import com.alvero.ui.telemetry.StackTelemetrySupport;
import com.alvero.obfuscator.timeline.TimePoint;
import com.alvero.util.Asserts;

import org.jetbrains.annotations.NotNull;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Shows the stack traces at the point in time selected on the graph.
 */
final class StacksView extends JPanel {
    final ThreadStatesModel model;

    private final StackFilterPanel toolbar;
    private final StackTracePanel view;

    /**
     * Event cell index of the last built panel, compared with new events in update; -1 forces a
     * rebuild.
     */
    private int lastThreadIndex = -1;
    /**
     * Sample index of the last built panel, compared with new samples in update; -1 forces a
     * rebuild.
     */
    private int lastEventIndex = -1;

    public StacksView(@NotNull ThreadStatesModel model) {
        super(new BorderLayout());
        this.model = model;

        model.addListener(new ViewUpdateListener(this));
        model.selection.addListener(new SelectionChangeListener(this));

        toolbar = new StackFilterPanel(this);
        add(toolbar, BorderLayout.NORTH);

        view = new StackTracePanel(model.database);
        add(view, BorderLayout.CENTER);
        refresh();
    }

    /**
     * Finds the state on the thread's track that contains the given sample index, and reports
     * through Asserts.fail when none is found. It returns a new cursor positioned on that state,
     * from which the CPU usage and sample duration are read.
     */
    @NotNull
    private StateCursor findFrame(@NotNull ThreadStateTrack timing, int index) {
        int stateIndex = timing.findStateIndex(index);
        if (stateIndex == -1) {
            Asserts.fail();
        }

        StateCursor cursor = timing.newCursor();
        timing.addState(stateIndex, cursor);
        return cursor;
    }

    /**
     * Creates the thread row from the cursor's CPU usage and sample duration. The track must carry
     * details, which is checked through Asserts.fail.
     */
    @NotNull
    private ThreadNode2 buildRow(@NotNull StackTraceView builder, @NotNull CallNode node, @NotNull StateCursor cursor) {
        if (cursor.track.getDetails() == null) {
            Asserts.fail();
        }

        ThreadNode2 parent = builder.createCpuNode(node, cursor.cpuUsage(), cursor.sampleDuration());
        return parent;
    }

    @NotNull
    private JComponent messagePanel(@NotNull String message) {
        MessageLabel label = new MessageLabel();
        label.setMessage(message);

        JPanel wrapper = SwingUtil.wrapCenter(label);
        return wrapper;
    }

    /**
     * Copies the model's thread-state matcher and method matcher into the builder; a missing
     * filter leaves that matcher unset.
     */
    private void applyFilters(@NotNull StackTraceView builder) {
        LiveStateFilter filter = model.getStateFilter();
        if (filter != null) {
            builder.setThreadMatcher(filter.getMatcher());
        }

        FilterMatcher events = model.getMethodFilter();
        if (events != null) {
            builder.setMethodMatcher(events.matcher);
        }
    }

    /**
     * Builds a single method row for the event cell, with stack children starting at the frame
     * that the cell's node returns for the mapped cell index. The scroll pane is shown only when
     * that frame is positive, and the thread count summary is cleared.
     */
    @NotNull
    private JComponent eventPanel(@NotNull Cell cell) {
        boolean applyFilters = toolbar.modeBox.isSelected();
        StackTraceView builder = new StackTraceView(model.database, applyFilters);
        applyFilters(builder);

        ThreadNode2 parent = builder.createMethodNode(cell, model.colors);

        int frames = cell.node.getFrameAt(model.database.mainIndexMap.get(cell.index));
        builder.addStackChildren(frames, parent);

        view.setScrollPaneVisible(frames > 0);
        RichLabel summary = toolbar.summary;
        summary.clear();
        summary.refresh();

        JComponent panel = builder.createView();
        return panel;
    }

    /**
     * Three cases without stacks produce a message: no sample block is stored for the index,
     * telemetry was disabled there, or the record list is empty. Otherwise each model row can
     * become a thread row when a record matches its thread id.
     */
    @NotNull
    private JComponent threadPanel(@NotNull TimePoint point, int index) {
        SampleBlock set = model.database.telemetry.get(index);
        if (set == null) {
            view.setScrollPaneVisible(false);
            return messagePanel("There are no stack traces at " + GraphUtils.formatTime(model.database, point.time, TimeScale.MILLIS));
        } else {
            CallNode[] records = set.nodes;

            if (!set.enabled) {
                view.setScrollPaneVisible(false);
                return messagePanel("Stack telemetry was disabled at this point");
            } else if (set.nodes.length == 0) {
                view.setScrollPaneVisible(false);
                return messagePanel(
                        "Stack traces are not available at this point (agent had not fully loaded or JVM was shutting down)");
            } else {
                // the first choice limits the view to the current thread
                boolean selectedThreadOnly = toolbar.threadSelector.getSelectedIndex() == 0;
                boolean applyFilters = toolbar.modeBox.isSelected();
                StackTraceView builder = new StackTraceView(model.database, applyFilters);
                applyFilters(builder);

                int count = 0;
                // Rows are visited in model order. With the selected-thread scope, only the row
                // whose thread id equals the model's current index passes.
                for (StateRow state : model.getNodes()) {
                    ProfileThread t = state.timing.thread;
                    if (selectedThreadOnly) {
                        if (t.id != model.getCurrentIndex()) {
                            continue;
                        }
                    }

                    CallNode node = null;
                    // Linear search: the first record whose methodId equals the thread id is
                    // taken.
                    for (CallNode r : records) {
                        if (r.methodId == t.id) {
                            node = r;
                            break;
                        }
                    }

                    // A record with a parentId of 0 or less adds no row. When reserveThreadSlot
                    // returns true the loop stops, so later rows are neither added nor counted.
                    if (node != null && node.parentId > 0) {
                        if (builder.reserveThreadSlot()) {
                            break;
                        }
                        // count rises only for threads that actually get a row.
                        StateCursor cursor = findFrame(state.timing, index);
                        ++count;
                        ThreadNode2 parent = buildRow(builder, node, cursor);
                        builder.addStackChildren(node.parentId, parent);
                    }
                }

                // For example, a count of 1 with 12 rows in the model reads "1 thread out of 12",
                // while a count of 0 reads "0 threads out of 12".
                String unit = count == 1 ? " thread" : " threads";

                RichLabel summary = toolbar.summary;
                summary.clear();
                summary.addText(Integer.toString(count), StyledColor.HIGHLIGHT)
                        .addText(unit, StyledColor.DEFAULT)
                        .addText(" out of ", StyledColor.DEFAULT)
                        .addText(Integer.toString(model.getCount()), StyledColor.HIGHLIGHT);
                summary.refresh();

                view.setScrollPaneVisible(!builder.isEmpty());

                // Rows can all lack a usable record, so an empty builder falls back to the same
                // message as a missing sample.
                if (builder.isEmpty()) {
                    return messagePanel("There are no stack traces at " + GraphUtils.formatTime(model.database, point.time, TimeScale.MILLIS));
                } else {
                    return builder.createView();
                }
            }
        }
    }

    /**
     * Entry point for the listeners. Clearing both remembered indices means update cannot skip, so
     * filter and scope changes rebuild even for the same point.
     */
    final void refresh() {
        lastThreadIndex = -1;
        lastEventIndex = -1;
        update();
    }

    private void update() {
        TimePoint point = model.selection.getPrimary();
        // The trace panel receives the point before any early return, so it is updated even when
        // the shown component is kept.
        view.setFilter(point);

        int event = -1;
        int sound = -1;
        JComponent panel;
        if (point != null) {
            EventPayload cell = point.get(EventPayload.POOL);
            DataSourceIndex sample = point.get(DataSourceIndex.registry);

            // An in-range event takes precedence over a sample index on the same point, matching
            // the order used by the details header.
            if (cell != null && cell.isInRange()) {
                Cell r = cell.cell;
                event = r.index;
                if (event == lastThreadIndex) {
                    return;
                }

                panel = eventPanel(r);
            } else if (sample != null && sample.isInRange()) {
                sound = sample.index;
                if (sound == lastEventIndex) {
                    return;
                }

                panel = threadPanel(point, sound);
            } else {
                // With neither in range, both remembered indices end at -1, so the next update
                // rebuilds.
                panel = messagePanel("There are no stack traces at " + GraphUtils.formatTime(model.database, point.time, TimeScale.MILLIS));
                view.setScrollPaneVisible(false);
            }
        } else {
            SnapshotDatabase database = model.database;

            if (!StackTelemetrySupport.hasStacks(database)) {
                // A live session (no snapshot file) with no stacks has not recorded any yet. A
                // saved snapshot simply lacks them.
                panel = messagePanel(database.getSnapshotFile() == null ? "Stack traces have not been yet recorded"
                        : "This snapshot does not contain stack traces");
            } else {
                panel = messagePanel("To get stack traces, click on the graph above");
            }
        }

        // These values are stored only after a component is built; the early returns above leave
        // the previous values in place.
        lastThreadIndex = event;
        lastEventIndex = sound;
        view.setView(panel);
    }

    /**
     * Updates the view without forgetting the last shown point.
     */
    static void refreshView(StacksView view) {
        view.update();
    }
}
