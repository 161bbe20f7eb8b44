/*
 * Turns each thread and stack pair it is given into a numbered CPU sample. For each pair, execute
 * looks up the thread's frame array in source and asks owner.buildTrace for a frame ID. When that
 * succeeds, it stores a frame key and a time value under the next sample number in owner.target.
 * Threads with no frames, or with no positive frame ID, are logged and skipped.
 */
package com.alvero.heap.writer;

import com.alvero.util.collections.IntIntProcedure;
import com.alvero.util.collections.LongIntMap;
import com.alvero.snapshot.KeyUtil;
import com.alvero.util.Log;

class CpuSampleVisitor implements IntIntProcedure {
    int sampleCount;
    final WorkQueues source;
    final LongIntMap stackTable;
    final HprofSnapshotLoader owner;

    CpuSampleVisitor(HprofSnapshotLoader owner, WorkQueues source, LongIntMap stackTable) {
        this.owner = owner;
        this.source = source;
        this.stackTable = stackTable;
    }

    @Override // IntIntProcedure
    public boolean execute(int vmThreadId, int stackId) {
        long[] arr = source.longArrayQueue2.get(vmThreadId);
        if (arr == null) {
            Log.warn("hprof with CPU samples: no frames for " + vmThreadId);
            return true;
        }
        int frameId = this.owner.buildTrace(this.stackTable, source, arr, 0, true);
        if (frameId <= 0) {
            Log.warn("hprof with CPU samples: no DB frame for " + vmThreadId);
            return true;
        }
        // Incremented before use, so sample numbers start at 1 and skipped pairs take no number.
        this.sampleCount++;
        int id = this.sampleCount;
        this.owner.target.threadFrameIndex.set(id, KeyUtil.makeKey(1, frameId));
        // For example, stackId 3 stores 3000000, and a negative product is clamped to 0.
        this.owner.target.cpuStats.set(id, Math.max(stackId * 1000000L, 0L), 0L);
        return true;
    }
}
