/*
 * Encodes profiling modes as bit flags in a long mask. Single-bit constants are combined into
 * composite modes, where one base bit marks a family (allocation recording or CPU profiling) and
 * optional variant bits pick the exact mode. The predicates test a caller's mask either for any
 * bit of a group or for an exact variant, and getMaskPresentation maps the listed single bits to
 * their names for display. All shifts are done in int and then widened, so every flag stays below
 * bit 31.
 */
package com.alvero.api;

import java.util.HashMap;

public class ProfilingModesExt {

  private static final long ALLOCATION_RECORDING_BIT = 1 << 1;
  private static final long ALLOCATION_RECORDING_SAMPLED_STACKS_BIT = 1 << 13;
  private static final long ALLOCATION_RECORDING_OBJECT_COUNTING_BIT = 1 << 14;
  private static final long CPU_PROFILING_BIT = 1 << 2;
  private static final long CPU_TRACING_BIT = 1 << 3;
  private static final long CPU_CALL_COUNTING_BIT = 1 << 12;

  public static final long MONITORS_BIT = 1 << 7;
  public static final long INTERNAL_ERROR_BIT = 1 << 8;

  public static final long STACK_TELEMETRY = 1 << 9;
  public static final long EXCEPTION_TELEMETRY = 1 << 10;

  public static final long DEADLOCK_DETECTED = 1 << 11;
  public static final long TRACING_WILL_START = 1 << 15;
  public static final long SHOULD_DETECT_DEADLOCKS = 1 << 16;

  /**
   * Masks 2 | 8192 | 16384 = 24578; it is used both as the group mask for the predicates below and
   * as a public mode value.
   */
  public static final long ALLOCATION_RECORDING = ALLOCATION_RECORDING_BIT | ALLOCATION_RECORDING_SAMPLED_STACKS_BIT | ALLOCATION_RECORDING_OBJECT_COUNTING_BIT;
  public static final long ALLOCATION_RECORDING_EXACT_STACKS = ALLOCATION_RECORDING_BIT;
  public static final long ALLOCATION_RECORDING_SAMPLED_STACKS = ALLOCATION_RECORDING_BIT | ALLOCATION_RECORDING_SAMPLED_STACKS_BIT;
  public static final long ALLOCATION_RECORDING_OBJECT_COUNTING = ALLOCATION_RECORDING_BIT | ALLOCATION_RECORDING_OBJECT_COUNTING_BIT;

  public static final long CPU_PROFILING = CPU_PROFILING_BIT | CPU_CALL_COUNTING_BIT | CPU_TRACING_BIT;
  public static final long CPU_SAMPLING = CPU_PROFILING_BIT;
  public static final long CPU_TRACING = CPU_PROFILING_BIT | CPU_TRACING_BIT;
  public static final long CPU_CALL_COUNTING = CPU_PROFILING_BIT | CPU_CALL_COUNTING_BIT;


  public static boolean isStackTelemetry(long profilingModes) {
    return (profilingModes & STACK_TELEMETRY) != 0;
  }

  public static boolean isMonitorProfiling(final long profilingModes) {
    return (profilingModes & MONITORS_BIT) != 0;
  }

  public static boolean isExceptionTelemetry(final long profilingModes) {
    return (profilingModes & EXCEPTION_TELEMETRY) != 0;
  }

  /**
   * True if any of the three allocation bits is set, including a variant bit set without the base
   * bit.
   */
  public static boolean isAllocationRecording(final long profilingModes) {
    return (profilingModes & ALLOCATION_RECORDING) != 0;
  }

  /**
   * Masks to the allocation group and requires an exact match, so mask 2 gives true while 2 | 8192
   * = 8194 does not. That value matches the sampled-stacks variant instead.
   */
  public static boolean isAllocationRecordingExactStacks(long profilingModes) {
    return (profilingModes & ALLOCATION_RECORDING) == ALLOCATION_RECORDING_EXACT_STACKS;
  }

  public static boolean isAllocationRecordingSampledStacks(long profilingModes) {
    return (profilingModes & ALLOCATION_RECORDING) == ALLOCATION_RECORDING_SAMPLED_STACKS;
  }

  public static boolean isAllocationRecordingObjectCounting(long profilingModes) {
    return (profilingModes & ALLOCATION_RECORDING) == ALLOCATION_RECORDING_OBJECT_COUNTING;
  }

  /**
   * Checks only the base CPU bit, so it is true for sampling, tracing and call counting alike.
   */
  public static boolean isCpuProfiling(long profilingModes) {
    return (profilingModes & CPU_PROFILING_BIT) != 0;
  }

  /**
   * Masks to the three CPU bits (4 | 8 | 4096 = 4108) and requires exactly 4, so any extra variant
   * bit excludes sampling. A mask with both the tracing and call-counting bits matches none of the
   * three exact CPU predicates.
   */
  public static boolean isCpuSampling(long profilingModes) {
    return (profilingModes & (CPU_TRACING_BIT | CPU_CALL_COUNTING_BIT | CPU_PROFILING_BIT)) == CPU_SAMPLING;
  }

  public static boolean isCpuTracing(long profilingModes) {
    return (profilingModes & (CPU_TRACING_BIT | CPU_CALL_COUNTING_BIT | CPU_PROFILING_BIT)) == CPU_TRACING;
  }

  public static boolean isCpuCallCounting(long profilingModes) {
    return (profilingModes & (CPU_TRACING_BIT | CPU_CALL_COUNTING_BIT | CPU_PROFILING_BIT)) == CPU_CALL_COUNTING;
  }

  public static boolean isDeadlockDetected(long profilingModes) {
    return (profilingModes & DEADLOCK_DETECTED) != 0;
  }

  /**
   * Tests the tracing bit alone, without regard to whether the base CPU bit is set.
   */
  public static boolean isCpuTracingBit(long profilingModes) {
    return (profilingModes & CPU_TRACING_BIT) != 0;
  }

  public static boolean isCpuCallCountingBit(long profilingModes) {
    return (profilingModes & CPU_CALL_COUNTING_BIT) != 0;
  }

  /**
   * Builds a fresh map on each call, keyed by single-bit value. SHOULD_DETECT_DEADLOCKS is not
   * among the entries, so a lookup for it returns null.
   */
  public static HashMap<Long, String> getMaskPresentation() {
    HashMap<Long, String> presentation = new HashMap<Long, String>();
    presentation.put(ALLOCATION_RECORDING_BIT, "ALLOCATION_RECORDING_BIT");
    presentation.put(ALLOCATION_RECORDING_SAMPLED_STACKS_BIT, "ALLOCATION_RECORDING_SAMPLED_STACKS_BIT");
    presentation.put(ALLOCATION_RECORDING_OBJECT_COUNTING_BIT, "ALLOCATION_RECORDING_OBJECT_COUNTING_BIT");
    presentation.put(CPU_PROFILING_BIT, "CPU_PROFILING_BIT");
    presentation.put(CPU_TRACING_BIT, "CPU_TRACING_BIT");
    presentation.put(CPU_CALL_COUNTING_BIT, "CPU_CALL_COUNTING_BIT");
    presentation.put(MONITORS_BIT, "MONITORS_BIT");
    presentation.put(INTERNAL_ERROR_BIT, "INTERNAL_ERROR_BIT");
    presentation.put(STACK_TELEMETRY, "STACK_TELEMETRY");
    presentation.put(EXCEPTION_TELEMETRY, "EXCEPTION_TELEMETRY");
    presentation.put(DEADLOCK_DETECTED, "DEADLOCK_DETECTED");
    presentation.put(TRACING_WILL_START, "TRACING_WILL_START");
    return presentation;
  }
}
