/*
 * Splits the index range of a snapshot object into chunks and runs each chunk as a task through a
 * FutureTracker. The subclass's processIndex is called for every index a BitIterator yields, and
 * the caller waits for all tasks to finish. A false result sets the shared volatile flag, which
 * makes every task stop at its next check, and the flag stays set after processAll returns.
 */
package com.alvero.snapshot;

import com.alvero.heap.dominators.FutureTracker;
import com.alvero.heap.dominators.ParallelExecutor;
import com.alvero.heap.model.SnapshotObject;

public abstract class RangeProcessor {
    volatile boolean failed;

    public final void processAll(SnapshotObject snapshotObject) {
        if(snapshotObject == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else {
            this.failed = false;
            final int count = snapshotObject.size();
            FutureTracker tracker = new FutureTracker();
            // Below 100000 indices there is one chunk. With a pool of 8 and 1000000 indices,
            // chunkSize is 125000, and the first chunk runs from 1 to 125001 masked down to
            // 124992, where the next chunk starts.
            int chunkSize = count < 100000?count:count / ParallelExecutor.poolSize;
            int end = -1;

            while(end != count) {
                int start = end == -1?1:end;
                int chunkEnd = Math.min(start + chunkSize, count);
                // inner chunk boundaries are aligned to multiples of 32
                if(chunkEnd != count) {
                    chunkEnd &= -32;
                }

                // a small remainder is merged into the current chunk
                if(count - chunkEnd < chunkSize / 3) {
                    chunkEnd = count;
                }

                end = chunkEnd;
                final BitIterator iterator = new BitIterator(snapshotObject, start, chunkEnd);
                tracker.submit(new Runnable() {
                    public void run() {
                        while(iterator.advance()) {
                            if(!RangeProcessor.this.processIndex(iterator.getCurrent())) {
                                RangeProcessor.this.failed = true;
                                return;
                            }

                            if(RangeProcessor.this.failed) {
                                return;
                            }
                        }

                    }
                });
            }

            tracker.awaitAll();
        }
    }

    protected abstract boolean processIndex(int index);
}
