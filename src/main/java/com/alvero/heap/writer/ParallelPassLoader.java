/*
 * Reads each record on the calling thread and either processes it at once or copies its bytes into
 * a job queue for background workers. A full queue is traded for an idle worker's drained queue,
 * so queues circulate between the main thread and the workers. With one worker no queues exist and
 * everything runs synchronously.
 */
package com.alvero.heap.writer;

import com.alvero.heap.dominators.FutureTracker;
import com.alvero.heap.dominators.ParallelExecutor;
import com.alvero.heap.model.HeapSnapshot2;
import com.alvero.snapshot.ConfigProperties;
import com.alvero.util.Assertions;
import com.alvero.util.Log;
import com.alvero.util.WrappedException;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.IOException;

final class ParallelPassLoader extends RecordVisitor {
  /**
   * Megabytes from configuration converted to bytes, e.g. the default 8 gives 8 * 1024 * 1024 =
   * 8388608; records larger than this are never buffered.
   */
  static final int BUFFER_BYTES = ConfigProperties.getInt("yk.snapshot.buffer_mb", 8) * 1024 * 1024;
  static final int MAX_BUFFER_COUNT = ConfigProperties.getInt("yk.snapshot.buffer_max_count", 10_000);
  static final int ASYNC_WORKERS = ConfigProperties.getInt("yk.snapshot.async_workers", 4);

  private final MainThreadWorker reader;
  private final @NotNull WorkerThread @Nullable [] workers;
  private final @Nullable FutureTracker workerPool;
  public @NotNull Pass2Visitor visitor;
  @Nullable JobQueue currentJob;

  public ParallelPassLoader(
    @NotNull SnapshotFileReader input,
    @NotNull HeapSnapshot2 heap,
    @NotNull OidIndex index,
    @NotNull int[] map,
    @NotNull Runnable onFlush,
    boolean async,
    boolean useTlabs
  ) {
    reader = new MainThreadWorker(input, heap, index, map, onFlush, new HeapRecordHeader(useTlabs));
    visitor = new Pass2Visitor();

    // The requested count is clamped to at least 1 and at most the shared pool size, e.g. 4
    // requested with a pool of 2 gives 2; non-async mode always gets 1.
    final int workerCount = async ?
      Math.min(Math.max(1, ASYNC_WORKERS), ParallelExecutor.poolSize) : 1;

    Log.info("pass2: worker count: " + workerCount);

    if (workerCount == 1) {
      workerPool = null;
      workers = null;
      currentJob = null;
      return;
    }

    currentJob = new JobQueue();
    workerPool = new FutureTracker();
    workers = new WorkerThread[workerCount];
    for (int i = 0; i < workerCount; i++) {
      final WorkerThread worker = new WorkerThread(
        new DelegatingRecorder(heap), index, map, new JobQueue());
      workers[i] = worker;
      workerPool.submit(worker);
    }
  }

  @Override
  public void readRecord(
    @NotNull SnapshotFileReader input,
    @NotNull SizedVisitor stats
  ) throws IOException {
    MainThreadWorker r = reader;
    Pass2Visitor v = visitor;
    v.statistics = stats;
    long size = stats.measure(input, r, v);
    v.configure(r.notifier);
    JobQueue job = currentJob;
    // Synchronous mode and oversized records are scanned immediately by the main-thread worker.
    if (job == null || size > BUFFER_BYTES) {
      stats.scan(r, v);
      return;
    }

    // Trades the queue away when it already holds MAX_BUFFER_COUNT entries or its sink reports
    // less remaining room than this record needs.
    if (job.writeIndex >= MAX_BUFFER_COUNT || size > job.size()) {
      job = swapJob(job);
      currentJob = job;
    }
    job.sink.readInto(input, size);
    // The filled visitor stays in the queue for the worker, and the loader continues with the
    // spare one that swap returns.
    visitor = job.swap(v);
  }

  /**
   * Rewinds the filled queue's sink, then busy-waits in 1 ms steps for an idle worker, failing
   * with the stored error if a worker stopped; returns that worker's old queue, reset for
   * refilling.
   */
  @NotNull
  public JobQueue swapJob(JobQueue job) {
    job.sink.rewind();
    while (true) {
      for (WorkerThread worker : workers) {
        if (worker.state == WorkerState.READY_FOR_JOB) {
          JobQueue last = worker.job;
          // The queue is published before the volatile state write, so a worker that sees
          // JOB_IS_PENDING also sees the new queue.
          worker.job = job;
          worker.state = WorkerState.JOB_IS_PENDING;
          last.reset();
          return last;
        } else if (worker.state == WorkerState.STOPPED_WITH_ERROR) {
          throw new WrappedException(worker.error);
        }
      }
      Assertions.sleep(1L);
    }
  }

  /**
   * Hands the partial queue to a worker, polls until no worker has a pending job, marks every
   * worker FINISHED so its loop exits, waits for the pool and rethrows a recorded error.
   */
  @Override
  public void start() {
    final JobQueue job = currentJob;
    if (job == null) return;

    Throwable e = null;
    try {
      // An error here is held rather than thrown so the workers are still stopped and awaited.
      swapJob(job);
    } catch (Throwable t) {
      e = t;
    }
    outer: while (true) {
      Assertions.sleep(1L);
      for (WorkerThread worker : workers) {
        if (worker.state == WorkerState.JOB_IS_PENDING) continue outer;
        if (worker.state == WorkerState.STOPPED_WITH_ERROR) e = worker.error;
        worker.state = WorkerState.FINISHED;
      }
      workerPool.awaitAll();
      if (e != null) throw new WrappedException(e);
      return;
    }
  }

  @Override
  public void finish() {
    reader.writer.logStats();

    StringBuilder sb = new StringBuilder();
    sb.append("worker:inst/prim/obj\n");
    sb.append("sync:").append(reader.pendingCount).append("/")
      .append(reader.flushCount).append("/").append(reader.bytesWritten).append("\n");
    if (workers != null) {
      int i = 1;
      for (Worker worker : workers) {
        worker.writer.logStats();
        sb.append("async#").append(i++).append(":").append(worker.pendingCount).append("/")
          .append(worker.flushCount).append("/").append(worker.bytesWritten).append("\n");
      }
    }
    Log.info(sb.toString());
  }
}
