/*
 * Builds the Threads tab around one ThreadStatesModel shared by the timeline, the filter column,
 * the stack view and the CPU tree, and keeps that model in step with the database. update reads
 * the database's event and telemetry modification stamps and the timeline factor, and hands both
 * the old and the new snapshot to the model, which rebuilds only what changed. The constructor
 * runs update once at the end, and the repaint scheduler runs it again on each refresh.
 */
package com.alvero.ui.timeline;

import com.alvero.deadlock.RepaintScheduler;
import com.alvero.obfuscator.timeline.TimeScale;
import com.alvero.snapshot.SampleBlock;
import com.alvero.snapshot.SnapshotDatabase;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;

/**
 * The Threads tab: the filter column on the left, the thread rows (states and events over time)
 * in the middle, and below them the stack traces at the selected point and the CPU estimate for
 * the selected range. New telemetry reaches the rows through the tab's repaint scheduler.
 */
public final class ThreadStatePanel extends JPanel {
    final ThreadStatesModel session;
    final TimelinePanel content;
    private final StatesFilterPanel filters;
    /**
     * Starts at stamps -1 and no scope, the baseline the first update is compared against.
     */
    private ViewSnapshot shown = new ViewSnapshot(-1, -1, null);

    public ThreadStatePanel(final SnapshotDatabase database) {
        super(new BorderLayout());
        if (database == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        this.session = new ThreadStatesModel(database);
        this.content = new TimelinePanel(session);
        this.filters = new StatesFilterPanel(this, session.colors);
        // Any change kind refreshes the filter column's summary.
        session.addListener(new ChangeListener2() {
            @Override
            public void onChange(final ChangeKind changeKind) {
                filters.updateSummary();
            }
        });

        final JTabbedPane details = new JTabbedPane();
        details.addTab("Stack Traces", new StacksView(session));
        details.addTab("CPU Usage Estimation", new CallTreePanel(session).getComponent());

        final JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, content, details);
        // The timeline rows get 60 percent of any extra height and the tabs get the rest.
        split.setResizeWeight(0.6);
        add(filters, BorderLayout.WEST);
        add(split, BorderLayout.CENTER);

        new RepaintScheduler<SampleBlock>(database, this) {
            @Override
            protected void refresh() {
                update();
            }
        };
        filters.applyFilter();
        filters.applySort();
        update();
    }

    /** Hands what changed in the snapshot since the last look to the model. */
    void update() {
        final SnapshotDatabase database = session.database;
        final TimeScale timeline = database.getTimeline();
        final ViewSnapshot now = new ViewSnapshot(database.getModificationStamp(SnapshotDatabase.T_EVENT),
            database.getModificationStamp(SnapshotDatabase.T_TELEMETRY), timeline != null ? timeline.getFactor() : null);
        final ViewSnapshot before = shown;
        // shown is replaced before the model runs, so the next update compares against this
        // snapshot.
        shown = now;
        session.onSnapshotChanged(before, now);
    }
}
