/*
 * Paints one thread's row from its ThreadStateTrack segments, mapping block times to pixels
 * through the model's shared TimeModel. Mouse input yields two kinds of selection: a hover
 * selection kept here and sent to SelectionListener2 instances, and a click that sets the model's
 * current thread and primary selection. Painting, hit-testing and the tooltip all take a segment's
 * extent the same way, from its first block's time to endTime.
 */
package com.alvero.ui.timeline;

import com.alvero.deadlock.Formats;
import com.alvero.deadlock.GraphUtils;
import com.alvero.deadlock.ThreadState;
import com.alvero.n.calltree2.ColorPair;
import com.alvero.n.calltree2.StatusIcon;
import com.alvero.obfuscator.timeline.TimeModel;
import com.alvero.snapshot.SampleBlock;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.ui.FormPanel2;
import com.alvero.ui.laf.LafTheme;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Objects;

import javax.swing.JComponent;

/**
 * One thread's states over time: each state segment of the track is a bar in the state's color,
 * from the segment's first block to the block after its last one. Hovering selects the segment
 * under the pointer; clicking selects the point in time.
 */
final class ThreadStateView extends JComponent {
    final ThreadStateTrack track;
    private final ThreadStatesModel model;
    private final TimeModel geometry;
    private final ArrayList<SelectionListener2> listeners = new ArrayList<>(2);
    /**
     * The hovered segment and pointer position, or null.
     */
    private TimelineSelection selection;

    ThreadStateView(final ThreadStatesModel model, final ThreadStateTrack track) {
        this.model = model;
        this.track = track;
        // The model's shared TimeModel, so all rows use the same scale.
        this.geometry = model.timeModel;
        final MouseAdapter handler = new MouseAdapter() {
            @Override
            public void mouseMoved(final MouseEvent e) {
                final int index = segmentAt(e.getX());
                // The selection keeps the segment index and the pointer position; no segment under
                // the pointer clears it.
                setSelection(index >= 0 ? new TimelineSelection(index, e.getX(), e.getY()) : null);
            }

            @Override
            public void mouseExited(final MouseEvent e) {
                setSelection(null);
            }

            // A click makes this thread the current one and selects the record nearest the
            // time under the pointer, whose stack traces the Stack Traces tab then shows.
            @Override
            public void mousePressed(final MouseEvent e) {
                // nearestRecordIndex gets the time under the pointer; a negative result leaves
                // both the current thread and the selection unchanged.
                final int record = GraphUtils.nearestRecordIndex(model.database, geometry.tickToTime(e.getX()));
                if (record >= 0) {
                    // The current index is set before the primary selection, so index listeners
                    // run first.
                    model.setCurrentIndex(track.thread.id);
                    model.selection.setPrimary(DataSourceIndex.create(model.database, record));
                }
            }
        };
        addMouseListener(handler);
        addMouseMotionListener(handler);
    }

    void addSelectionListener(final SelectionListener2 listener) {
        listeners.add(listener);
    }

    TimelineSelection getSelection() {
        return selection;
    }

    void clearSelection() {
        setSelection(null);
    }

    private void setSelection(final TimelineSelection newSelection) {
        // Listeners run only when Objects.equals sees a difference, so clearing an empty selection
        // fires nothing.
        if (!Objects.equals(selection, newSelection)) {
            selection = newSelection;
            for (final SelectionListener2 listener : listeners) {
                listener.selectionChanged(newSelection);
            }
        }
    }

    /** Start time of the block in milliseconds. */
    private long blockTime(final int block) {
        final SampleBlock sample = model.database.telemetry.get(block);
        // A missing block reads as time 0.
        return sample != null ? sample.getTime() : 0L;
    }

    /** The time the segment ends: the next block's time, or its own last block's. */
    private long endTime(final ThreadStateTrack.StateSegment segment) {
        final SnapshotDatabase database = model.database;
        final int next = segment.endEvent + 1;
        // Example: a segment over blocks 4 to 6 ends at block 7's time when block 7 exists and at
        // block 6's otherwise, so a segment whose only block is the last one has zero length.
        return next < database.telemetry.getEnd() && database.telemetry.get(next) != null ? blockTime(next) : blockTime(segment.endEvent);
    }

    private int segmentAt(final int x) {
        for (int i = 0, count = track.sampleCount(); i < count; i++) {
            final ThreadStateTrack.StateSegment segment = track.sampleAt(i);
            final int start = geometry.timeToTick(blockTime(segment.startEvent));
            // Bars are at least one pixel wide, so a zero-length segment can still be hovered.
            final int end = Math.max(start + 1, geometry.timeToTick(endTime(segment)));
            if (x >= start && x < end) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public Dimension getPreferredSize() {
        // The width is the time model's tick count, one pixel per tick; the height is half the
        // theme's bar height.
        return new Dimension(geometry.getTicks(), LafTheme.getStateHolder().barHeight / 2);
    }

    @Override
    protected void paintComponent(final Graphics g) {
        final Rectangle clip = g.getClipBounds();
        final int height = getHeight();
        for (int i = 0, count = track.sampleCount(); i < count; i++) {
            final ThreadStateTrack.StateSegment segment = track.sampleAt(i);
            final ThreadState state = ThreadState.fromStateFlags(segment.state);
            // Idle states are painted only when asked for.
            if (!model.isFilterEnabled() && state != ThreadState.RUNNABLE && state != ThreadState.BLOCKED) {
                continue;
            }
            final int start = geometry.timeToTick(blockTime(segment.startEvent));
            final int end = Math.max(start + 1, geometry.timeToTick(endTime(segment)));
            // Bars wholly left or right of the clip are skipped, and a null clip paints every bar.
            if (clip != null && (end < clip.x || start > clip.x + clip.width)) {
                continue;
            }
            g.setColor(state.color);
            g.fillRect(start, 0, end - start, height);
        }
    }

    /** The hovered segment's state, length and CPU time. */
    void fillTooltip(final TimelineSelection selection, final FormPanel2 form) {
        final ThreadStateTrack.StateSegment segment = track.sampleAt(selection.index);
        final ThreadState state = ThreadState.fromStateFlags(segment.state);
        form.clearRows();
        form.addIcon(new StatusIcon(new ColorPair(state.color, state.color)));
        form.addLabel(" ");
        form.addLabelRow(state.title);
        form.addLabel("Duration: ");
        form.addLabelRow(Formats.formatDuration(endTime(segment) - blockTime(segment.startEvent)));
        long cpu = 0;
        // One cursor is reused, because addState overwrites all of its fields.
        final StateCursor cursor = track.newCursor();
        // Sums the per-sample CPU differences over the segment, counting negatives as 0:
        // cumulative times 10, 15 and 22 for samples 0 to 2 give 12 for a segment over samples 1
        // and 2.
        for (int i = segment.firstSample; i <= segment.lastSample; i++) {
            track.addState(i, cursor);
            cpu += Math.max(0, cursor.cpuTime);
        }
        form.addLabel("CPU time: ");
        form.addLabelRow(Formats.formatNanos(cpu));
    }
}
