/*
 * Collects one thread's telemetry samples as parallel lists of block indices and node positions,
 * merges them into state segments as they arrive, and later resolves a sample back to its CallNode
 * to fill a StateCursor. The model calls beginUpdate, feeds addSample for each block that lists
 * the thread in ascending block order, and calls endUpdate; the view reads segments through
 * sampleAt and findSegment. Every lookup reads the live telemetry, so a sample's block must still
 * be present when it is read.
 */
package com.alvero.ui.timeline;

import com.alvero.snapshot.CallNode;
import com.alvero.snapshot.ProfileThread;
import com.alvero.snapshot.SampleBlock;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.util.Asserts;
import com.alvero.util.collections.IntArrayValue;

import java.util.ArrayList;

/**
 * The states of one thread over time, from the telemetry blocks that list it. Each such block is
 * one sample (block index, position of the thread's node in the block). Neighbouring samples with
 * the same state and no block between them form one segment; a disabled block ends the segment.
 * The model feeds samples between beginUpdate and endUpdate.
 */
final class ThreadStateTrack {
    final ThreadStatesModel session;
    final ProfileThread thread;
    private final SnapshotDatabase database;

    /** Block index of each sample, ascending. */
    private final IntArrayValue blocks = new IntArrayValue();
    /** Position of the thread's node in each sample's block. */
    private final IntArrayValue positions = new IntArrayValue();
    /**
     * Segments in block order; each holds first and last sample indices into blocks and positions.
     */
    private final ArrayList<StateSegment> segments = new ArrayList<>();
    /** The last block index the model has walked, -1 before the first update. */
    private int count = -1;
    /** The last disabled block, which splits segments. */
    private int gapIndex = -1;
    /**
     * The highest node.time among the samples, reset to 0 by clearAll.
     */
    private long cpuTime;
    private boolean updating;

    ThreadStateTrack(final ThreadStatesModel session, final int threadIndex) {
        if (session == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        this.session = session;
        this.database = session.database;
        this.thread = database.getProfileThread(threadIndex);
    }

    /** A run of samples in one state: first and last block index and the state flags. */
    static final class StateSegment {
        /**
         * state holds the node's count field, which ThreadStateView reads as thread state flags.
         */
        final int state;
        /**
         * startEvent and endEvent are block indices, not event indices; endEvent grows as samples
         * join.
         */
        final int startEvent;
        int endEvent;
        final int firstSample;
        int lastSample;

        StateSegment(final int state, final int block, final int sample) {
            this.state = state;
            this.startEvent = block;
            this.endEvent = block;
            this.firstSample = sample;
            this.lastSample = sample;
        }

        int getStartEvent() {
            return startEvent;
        }

        int getEndEvent() {
            return endEvent;
        }

        int getRecordIndex() {
            return startEvent;
        }
    }

    void beginUpdate() {
        // A nested beginUpdate, and endUpdate or addSample outside an update, go to Asserts.fail.
        if (updating) {
            Asserts.fail();
        }
        updating = true;
    }

    void endUpdate() {
        if (!updating) {
            Asserts.fail();
        }
        updating = false;
    }

    /** Drops every sample, before a full rebuild. */
    void clearAll() {
        blocks.clear();
        positions.clear();
        segments.clear();
        // count back at -1 makes isReady false until the model walks the telemetry again.
        count = -1;
        gapIndex = -1;
        cpuTime = 0;
    }

    /** Called when filters change; the samples do not depend on them, so nothing is dropped. */
    void reset() {
    }

    void addSample(final int blockIndex, final int position) {
        if (!updating) {
            Asserts.fail();
        }
        final CallNode node = getNode(blockIndex, position);
        // The new sample's index is the list length before the add, so lastSample always names a
        // valid entry.
        final int sample = blocks.size();
        blocks.add(blockIndex);
        positions.add(position);
        cpuTime = Math.max(cpuTime, node.time);
        final StateSegment last = segments.isEmpty() ? null : segments.get(segments.size() - 1);
        // The last segment grows only when the state matches and no disabled block was recorded at
        // or after its last block. Example: a segment ending at block 3 takes block 7 in the same
        // state, but after setIndex(5) block 7 starts a new segment.
        if (last != null && last.state == node.count && last.endEvent > gapIndex) {
            last.endEvent = blockIndex;
            last.lastSample = sample;
        } else {
            segments.add(new StateSegment(node.count, blockIndex, sample));
        }
    }

    /** A disabled block: the thread has no state there. */
    void setIndex(final int index) {
        gapIndex = index;
    }

    void setCount(final int count) {
        this.count = count;
    }

    /** Whether the model has walked the telemetry at least once. */
    boolean isReady() {
        return count >= 0;
    }

    boolean hasRealSamples() {
        return !blocks.isEmpty();
    }

    /** The CPU time of the thread at its latest sample (the samples hold it since the thread's start), in nanoseconds. */
    long lastTimestamp() {
        return cpuTime;
    }

    /**
     * Counts segments, not samples; sampleAt and getSample index the same list.
     */
    int sampleCount() {
        return segments.size();
    }

    StateSegment sampleAt(final int index) {
        return segments.get(index);
    }

    StateSegment getSample(final int index) {
        return sampleAt(index);
    }

    /** The sample taken in the given block, -1 when the thread is not in it. */
    int findStateIndex(final int blockIndex) {
        // binarySearch relies on blocks being ascending, and the result indexes blocks, not
        // segments.
        final int found = blocks.binarySearch(blockIndex);
        return found >= 0 ? found : -1;
    }

    /** The segment that holds the given block, -1 when none does. */
    int findSegment(final int blockIndex) {
        // Segments do not overlap and are in block order, so a search on their ranges finds the
        // one holding the block. Example: for ranges 2 to 4 and 7 to 9, block 5 ends with low past
        // high and gives -1.
        int low = 0;
        int high = segments.size() - 1;
        while (low <= high) {
            final int mid = (low + high) >>> 1;
            final StateSegment segment = segments.get(mid);
            if (segment.endEvent < blockIndex) {
                low = mid + 1;
            } else if (segment.startEvent > blockIndex) {
                high = mid - 1;
            } else {
                return mid;
            }
        }
        return -1;
    }

    StateCursor newCursor() {
        return new StateCursor(this);
    }

    /**
     * Fills the cursor with the sample's CPU time, the thread's CPU time since its previous sample
     * (0 for its first; a sample holds the CPU time since the thread's start), and length: the time
     * since the previous telemetry block, or -1 for the first block.
     */
    void addState(final int stateIndex, final StateCursor cursor) {
        final int block = blocks.get(stateIndex);
        final CallNode node = getNode(block, positions.get(stateIndex));
        cursor.stateIndex = stateIndex;
        cursor.blockIndex = block;
        // The difference of the cumulative node.time values of this sample and the previous one:
        // 15 and 22 give 7.
        cursor.cpuTime = stateIndex > 0 ? node.time - getNode(blocks.get(stateIndex - 1), positions.get(stateIndex - 1)).time : 0;
        final SampleBlock current = database.telemetry.get(block);
        // previous is the telemetry block just before this one, not this thread's previous sample,
        // so the duration is the block interval.
        final SampleBlock previous = block > database.telemetry.getStart() ? database.telemetry.get(block - 1) : null;
        // Block times are multiplied by 1,000,000 into nanoseconds: times 1000 and 1250 give
        // 250,000,000, which sampleDuration shows as 250.
        cursor.duration = current != null && previous != null ? (current.getTime() - previous.getTime()) * 1000000L : -1;
    }

    /** The row view of this thread. */
    ThreadListView getDetails() {
        // getNode throws IllegalStateException when the model has no row for the thread id.
        return session.getNode(thread.id).getDetails();
    }

    private CallNode getNode(final int blockIndex, final int position) {
        return database.telemetry.get(blockIndex).nodes[position];
    }
}
