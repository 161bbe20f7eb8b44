/*
 * Declares index constants and property keys for telemetry values. Each TELEC_ and TELE_ index
 * group ends with a FIELD_COUNT equal to its highest index plus one, which sizes the arrays those
 * indices address. The string keys name properties, and the keys ending in a dot are prefixes to
 * which a suffix is appended.
 */
package com.alvero.api;

public interface TelemetryRecord {
  /**
   * TELEC indices start at 1, so slot 0 of a TELEC_FIELD_COUNT-sized array has no name here.
   */
  public static final int TELEC_NON_HEAP_MEMORY_MAX_KB_PROP_INDEX = 1;
  public static final int TELEC_UNLOADED_CLASS_COUNT_PROP_INDEX = 2;
  public static final int TELEC_PEAK_THREAD_COUNT_PROP_INDEX = 3;
  /**
   * The total number of threads ever created and also started.
   */
  public static final int TELEC_TOTAL_STARTED_THREAD_COUNT_PROP_INDEX = 4;
  public static final int TELEC_DEADLOCK_FOUND_PROP_INDEX = 5;
  static final int TELEC_HEAP_MEMORY_MAX_KB_PROP_INDEX = 6;
  /**
   * 7 is the last TELEC index, 6, plus one; a new index needs this raised to match.
   */
  int TELEC_FIELD_COUNT = 7;

  int TELE_HEAP_MEMORY_USED_KB = 0;
  int TELE_HEAP_MEMORY_COMMITTED_KB = 1;
  int TELE_NON_HEAP_MEMORY_USED_KB = 2;
  int TELE_NON_HEAP_MEMORY_COMMITTED_KB = 3;
  int TELE_LOADED_CLASS_COUNT = 4;
  int TELE_LIVE_THREAD_COUNT = 5;
  int TELE_DAEMON_THREAD_COUNT = 6;
  int TELE_GC_COLLECTION1_COUNT = 7;
  int TELE_GC_COLLECTION2_COUNT = 8;
  int TELE_GC_TOTAL_COLLECTION_TIME_MS = 9;

  int TELE_CPU_TIME_MS = 10;
  int TELE_UPTIME_DS = 11;
  /**
   * 12 is the last TELE index, 11, plus one; a new field goes before this and raises it.
   */
  int TELE_FIELD_COUNT = 12;

  /**
   * 1000 lies outside 0..11, so it is an identifier distinct from the array slots rather than an
   * index into them.
   */
  int TELE_GC_COLLECTION_COUNT_SUM = 1000;

  // properties:
  String KEY_PROCESSOR_COUNT = "tele.processor_count";
  String KEY_MEM_POOL_USED_PREFIX = "tele.mem.pool.used.";
  String KEY_MEM_POOL_COMMITTED_PREFIX = "tele.mem.pool.committed.";
  String KEY_TIME_PERCENT_IN_GC = "tele.time_percent_in_gc";
  String KEY_GEN_0_GC_COUNT = "tele.gen_0_gc_count";
  String KEY_GEN_1_GC_COUNT = "tele.gen_1_gc_count";
  String KEY_GEN_2_GC_COUNT = "tele.gen_2_gc_count";
  String KEY_CLOCK_TIME_SEC = "tele.clock_sec";
  /**
   * the time, which the operating system has spent in running instructions on behalf of the JVM, measured in milliseconds
   */
  String KEY_CPU_TIME_KERNEL_MS = "tele.cpu_time_kernel_ms";
  String KEY_COUNTER_COUNT = "tele.counter.count";
  String KEY_COUNTER_ID_PREFIX = "tele.counter.id.";
  /**
   * A counter value is stored under two keys, a high part and a low part, each built from its
   * prefix.
   */
  String KEY_COUNTER_VALUE_HIGH_PREFIX = "tele.counter.value.hi.";
  String KEY_COUNTER_VALUE_LOW_PREFIX = "tele.counter.value.lo.";
}
