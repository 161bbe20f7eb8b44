/*
 * Turns on heap dumps on OutOfMemoryError while the JVM runs, through the HotSpot diagnostic
 * MXBean. enable records in a volatile field whether that worked, and getStatus reads it without
 * locking.
 */
package com.alvero.runtime;

import com.sun.management.HotSpotDiagnosticMXBean;

import com.alvero.ui.SnapshotDir;

import java.lang.management.ManagementFactory;

/**
 * Makes this JVM write an HPROF heap dump when it runs out of memory, into the profiler's
 * snapshot directory (the Snapshot Directory setting, ~/Snapshots by default). getStatus tells
 * how the last enable went.
 */
public final class OOMEDumper {
  public static final int STATUS_NOT_ENABLED = 0;
  public static final int STATUS_ENABLED = 1;
  public static final int STATUS_FAILED = 2;

  /**
   * Volatile so that getStatus, which is not synchronized, sees the latest result of enable from
   * any thread.
   */
  private static volatile int status = STATUS_NOT_ENABLED;

  private OOMEDumper() {}

  public static synchronized void enable() {
    try {
      HotSpotDiagnosticMXBean bean = ManagementFactory.getPlatformMXBean(HotSpotDiagnosticMXBean.class);
      // The path is set first; if this call throws, the dump flag is never switched on and the
      // catch records STATUS_FAILED.
      bean.setVMOption("HeapDumpPath", SnapshotDir.getSnapshotDir().getAbsolutePath());
      bean.setVMOption("HeapDumpOnOutOfMemoryError", "true");
      status = STATUS_ENABLED;
    } catch (Throwable t) {
      status = STATUS_FAILED;
    }
  }

  public static int getStatus() {
    return status;
  }
}
