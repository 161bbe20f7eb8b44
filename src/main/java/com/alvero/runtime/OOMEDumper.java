package com.alvero.runtime;

import com.sun.management.HotSpotDiagnosticMXBean;

import java.io.File;
import java.lang.management.ManagementFactory;

/**
 * Makes this JVM write an HPROF heap dump when it runs out of memory, into the profiler's
 * snapshot directory (~/Snapshots unless yjp.snapshot.dir says otherwise). getStatus tells how
 * the last enable went.
 */
public final class OOMEDumper {
  public static final int STATUS_NOT_ENABLED = 0;
  public static final int STATUS_ENABLED = 1;
  public static final int STATUS_FAILED = 2;

  private static volatile int status = STATUS_NOT_ENABLED;

  private OOMEDumper() {}

  public static synchronized void enable() {
    try {
      HotSpotDiagnosticMXBean bean = ManagementFactory.getPlatformMXBean(HotSpotDiagnosticMXBean.class);
      String dir = System.getProperty("yjp.snapshot.dir", System.getProperty("user.home") + File.separator + "Snapshots");
      new File(dir).mkdirs();
      bean.setVMOption("HeapDumpPath", dir);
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
