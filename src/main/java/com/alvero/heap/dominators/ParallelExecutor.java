package com.alvero.heap.dominators;

import com.alvero.NamedThread;
import com.alvero.util.Log;
import com.alvero.util.WrappedException;
import org.jetbrains.annotations.NotNull;

import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/*
 * Shared thread pool for running tasks in parallel
 */
public class ParallelExecutor<T> {
  /**
   * Computed once per JVM and shared by every executor instance.
   */
  public static final int poolSize = defaultPoolSize();

  /*
   * Returns how many threads to create in the shared thread pool
   */
  private static int defaultPoolSize() {
    try {
      int result = ManagementFactory.getOperatingSystemMXBean().getAvailableProcessors();
      Log.info("ParallelExecutor: pool size " + result);
      // Keeps at least one thread even if the bean reports zero.
      return Math.max(result, 1);
    } catch (Throwable ignored) {
    }

    // Used only when the processor count cannot be read.
    return 4;
  }

  static final ExecutorService executor =
      Executors.newFixedThreadPool(
          poolSize,
          task -> {
            NamedThread result = new PoolThread("YJP-ThreadPool", task);
            // Daemon threads so idle pool workers do not keep the JVM alive on exit.
            result.setDaemon(true);
            return result;
          });

  /**
   * Futures belong to this instance, while threads are shared across all instances.
   */
  private final ArrayList<Future<T>> futures = new ArrayList<>();

  /*
   * Submits a task whose result is the given value once it has finished.
   */
  public void submit(@NotNull Runnable task, @NotNull T value) {
    futures.add(executor.submit(task, value));
  }

  /*
   * Submits a task that computes a result.
   */
  public void submit(@NotNull Callable<T> task) {
    futures.add(executor.submit(task));
  }

  /*
   * Waits for completion of all submitted tasks and collects the results
   */
  public @NotNull ArrayList<T> collectResults() {
    ArrayList<T> results = new ArrayList<>();
    for (Future<T> future : futures) {
      try {
        // Waits in submission order, so results line up with the order of submit calls; the first
        // failure is wrapped and rethrown.
        results.add(future.get());
      } catch (Exception e) {
        throw new WrappedException(e);
      }
    }

    // Clearing lets the same instance run a fresh batch.
    futures.clear();

    return results;
  }
}
