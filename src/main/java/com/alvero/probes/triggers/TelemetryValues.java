/*
 * Snapshots JVM telemetry into static volatile fields that triggers and macros read without
 * locking. Each update queries the memory, memory pool, class loading, thread, collector and
 * operating system beans and overwrites every field, and the values then hold until the next call.
 * CPU usage is derived from two consecutive calls, and the private last-sample fields carry the
 * previous call's readings between them.
 */
package com.alvero.probes.triggers;

import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryPoolMXBean;
import java.lang.management.MemoryType;
import java.lang.management.MemoryUsage;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The latest telemetry of the profiled JVM as trigger listeners and message macros read it.
 * update() refreshes the values from the JVM's management beans; the agent calls it before it
 * checks the triggers.
 */
public final class TelemetryValues {
  public static volatile long ourHeapMemoryUsed;
  public static volatile long ourHeapMemoryMax;
  public static volatile long ourHeapMemoryCommitted;
  public static volatile long ourNonHeapMemoryUsed;
  public static volatile long ourNonHeapMemoryMax;
  public static volatile long ourNonHeapMemoryCommitted;
  /** Used bytes of each heap and non-heap memory pool, by pool name. */
  public static volatile Map<String, Long> ourHeapMemoryPoolName2UsedBytes = new LinkedHashMap<String, Long>();
  /**
   * Both pool maps are replaced by newly built maps on every update rather than changed in place,
   * so a reader holding a reference always sees one complete set.
   */
  public static volatile Map<String, Long> ourNonHeapMemoryPoolName2UsedBytes = new LinkedHashMap<String, Long>();
  public static volatile long ourProcessMemoryUsed;
  public static volatile int ourLoadedClassCount;
  public static volatile int ourLiveThreadCount;
  public static volatile int ourDaemonThreadCount;
  public static volatile long ourGcTotalCollectionTimeMs;
  public static volatile long ourCpuTimeMs;
  /** CPU usage of the process since the previous update, in percent of all processors. */
  public static volatile int ourCpuUsagePercent;

  /**
   * -1 marks that no CPU sample exists yet, so the first update only records a baseline and leaves
   * ourCpuUsagePercent unchanged.
   */
  private static long ourLastCpuTimeNs = -1;
  private static long ourLastUpdateNs;

  private TelemetryValues() {
  }

  /**
   * Synchronized so that two concurrent updates cannot interleave the read, compare and store of
   * the last CPU sample.
   */
  public static synchronized void update() {
    MemoryUsage heap = ManagementFactory.getMemoryMXBean().getHeapMemoryUsage();
    MemoryUsage nonHeap = ManagementFactory.getMemoryMXBean().getNonHeapMemoryUsage();
    ourHeapMemoryUsed = heap.getUsed();
    ourHeapMemoryMax = heap.getMax();
    ourHeapMemoryCommitted = heap.getCommitted();
    ourNonHeapMemoryUsed = nonHeap.getUsed();
    ourNonHeapMemoryMax = nonHeap.getMax();
    ourNonHeapMemoryCommitted = nonHeap.getCommitted();
    // This is committed heap plus committed non-heap, not the operating system's resident size.
    ourProcessMemoryUsed = heap.getCommitted() + nonHeap.getCommitted();

    Map<String, Long> heapPools = new LinkedHashMap<String, Long>();
    Map<String, Long> nonHeapPools = new LinkedHashMap<String, Long>();
    for (MemoryPoolMXBean pool : ManagementFactory.getMemoryPoolMXBeans()) {
      (pool.getType() == MemoryType.HEAP ? heapPools : nonHeapPools).put(pool.getName(), pool.getUsage().getUsed());
    }
    ourHeapMemoryPoolName2UsedBytes = heapPools;
    ourNonHeapMemoryPoolName2UsedBytes = nonHeapPools;

    ourLoadedClassCount = ManagementFactory.getClassLoadingMXBean().getLoadedClassCount();
    ourLiveThreadCount = ManagementFactory.getThreadMXBean().getThreadCount();
    ourDaemonThreadCount = ManagementFactory.getThreadMXBean().getDaemonThreadCount();
    long gcTime = 0;
    for (GarbageCollectorMXBean gc : ManagementFactory.getGarbageCollectorMXBeans()) {
      // getCollectionTime returns -1 for a collector that does not report time, and clamping to 0
      // keeps such collectors from lowering the sum.
      gcTime += Math.max(gc.getCollectionTime(), 0);
    }
    ourGcTotalCollectionTimeMs = gcTime;

    // The cast needs the platform bean to implement com.sun.management.OperatingSystemMXBean,
    // which adds getProcessCpuTime.
    long cpuNs = ((com.sun.management.OperatingSystemMXBean)ManagementFactory.getOperatingSystemMXBean()).getProcessCpuTime();
    long nowNs = System.nanoTime();
    ourCpuTimeMs = cpuNs / 1000000L;
    if (ourLastCpuTimeNs >= 0 && nowNs > ourLastUpdateNs) {
      long processors = Runtime.getRuntime().availableProcessors();
      // Busy CPU nanoseconds are divided by wall nanoseconds times processors, and the result is
      // capped at 100. For example, 2e9 ns of CPU in 1e9 ns of wall time on 4 processors gives
      // 2e9*100/4e9 = 50.
      ourCpuUsagePercent = (int)Math.min(100L, (cpuNs - ourLastCpuTimeNs) * 100L / ((nowNs - ourLastUpdateNs) * processors));
    }
    ourLastCpuTimeNs = cpuNs;
    ourLastUpdateNs = nowNs;
  }
}
