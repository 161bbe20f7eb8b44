/*
 * Runs on the worker pool, polling every 1 ms for a pending queue, scanning each buffered visitor
 * from that queue's sink, then returning to READY_FOR_JOB until marked FINISHED.
 */
package com.alvero.heap.writer;

import com.alvero.util.Assertions;
import org.jetbrains.annotations.NotNull;

class WorkerThread extends Worker implements Runnable {
  public volatile WorkerState state = WorkerState.READY_FOR_JOB;
  public volatile JobQueue job;
  public Throwable error;

  public WorkerThread(
    @NotNull HeapRecorder recorder,
    @NotNull OidIndex index,
    @NotNull int[] map,
    @NotNull JobQueue job
  ) {
    super(recorder, index, map);
    this.job = job;
  }

  @Override
  public void run() {
    while (state != WorkerState.FINISHED) {
      if (state != WorkerState.JOB_IS_PENDING) {
        Assertions.sleep(1L);
        continue;
      }
      try {
        JobQueue job = this.job;
        Pass2Visitor v;
        while ((v = job.next()) != null) {
          @NotNull SizedVisitor stats = v.statistics;
          stats.scan(this, v);
        }
      } catch (Throwable e) {
        // error is written before the volatile state, so a thread that sees STOPPED_WITH_ERROR
        // also sees the error; this worker then exits for good.
        error = e;
        state = WorkerState.STOPPED_WITH_ERROR;
        return;
      }
      state = WorkerState.READY_FOR_JOB;
    }
  }

  @NotNull
  public ByteArrayReader getId() {
    return job.sink;
  }

  /**
   * Buffer requests are served from the current queue's sink, which holds the bytes the main
   * thread copied in.
   */
  @NotNull
  @Override
  public byte[] ensureBuffer(int size) {
    return job.sink.advanceAndGetBuffer(size);
  }

  @Override
  public int getAvailable() {
    return (int) job.sink.getLength();
  }

  @Override
  public Runnable getCompletion() {
    return null;
  }

  @NotNull
  @Override
  public SnapshotSink getSink() {
    return getId();
  }
}
