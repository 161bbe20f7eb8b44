package com.alvero.heap.dominators;

import com.alvero.util.WrappedException;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.concurrent.Future;

public class FutureTracker {
  final ArrayList<Future<?>> futures = new ArrayList<>();

  /*
   * Removes all done tasks.
   * Returns the number of removed tasks
   */
  public int removeDone() {
    int result = 0;
    for (int i = 0; i < futures.size(); i++) {
      Future<?> thisTask = futures.get(i);
      if (thisTask.isDone()) {
        result++;
        // Step back after removal so the element shifted into slot i is not skipped.
        futures.remove(i);
        i--;
      }
    }
    return result;
  }

  public int pendingCount() {
    return futures.size();
  }

  /*
   * Submits a task to the shared ParallelExecutor pool.
   */
  public void submit(@NotNull Runnable task) {
    // Shares ParallelExecutor's daemon pool with its batches.
    futures.add(ParallelExecutor.executor.submit(task));
  }

  /*
   * Waits for completion of all submitted tasks
   */
  public void awaitAll() {
    for (Future<?> future : futures) {
      try {
        // Waits in submission order; the first failure is wrapped and rethrown.
        future.get();
      } catch (Exception e) {
        throw new WrappedException(e);
      }
    }

    futures.clear();
  }
}
