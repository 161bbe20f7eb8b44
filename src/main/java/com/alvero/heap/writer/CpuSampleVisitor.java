package com.alvero.heap.writer;

import com.alvero.snapshot.KeyUtil;
import com.alvero.util.Log;

/**
 * Turns each thread and stack pair into a numbered CPU sample. It always returns true, so skipped
 * entries never stop the walk.
 */
class CpuSampleVisitor implements a.a.ah {
    int sampleCount;
    final WorkQueues source;
    final a.a.bi stackTable;
    final HprofSnapshotLoader owner;

    CpuSampleVisitor(HprofSnapshotLoader owner, WorkQueues source, a.a.bi stackTable) {
        this.owner = owner;
        this.source = source;
        this.stackTable = stackTable;
    }

    @Override // a.a.ah
    public boolean execute(int vmThreadId, int stackId) {
        long[] arr = source.longArrayQueue2.e(vmThreadId);
        if (arr == null) {
            Log.warn("hprof with CPU samples: no frames for " + vmThreadId);
            return true;
        }
        int frameId = this.owner.buildTrace(this.stackTable, source, arr, 0, true);
        if (frameId <= 0) {
            Log.warn("hprof with CPU samples: no DB frame for " + vmThreadId);
            return true;
        }
        // Sample IDs start at 1.
        this.sampleCount++;
        int id = this.sampleCount;
        this.owner.target.sampleFrames.a(id, KeyUtil.makeKey(1, frameId));
        // stackId times 1,000,000, never negative. For example, 3 gives 3000000.
        this.owner.target.sampleTimes.add(id, Math.max(stackId * 1000000L, 0L), 0L);
        return true;
    }
}
