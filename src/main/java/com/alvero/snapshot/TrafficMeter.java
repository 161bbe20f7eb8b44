/*
 * Times and counts bytes for one stream of a LocalController; start, addBytes and report do
 * nothing unless controller logging is enabled. Each start() must come before the matching
 * addBytes(). addBytes() adds the time since start to the total, and adds positive byte counts
 * both to this meter and to the shared per-host counter. report() logs the totals.
 */
package com.alvero.snapshot;

import com.alvero.util.Log;

final class TrafficMeter {
  final LocalController controller;
  private final boolean reading;
  private int bytes;
  private long elapsedMillis;
  private long startMillis;

  public TrafficMeter(final LocalController controller, final boolean reading) {
    this.controller = controller;
    this.reading = reading;
  }

  public void start() {
    if (!LocalController.LOG_ENABLED) return;
    startMillis = System.currentTimeMillis();
  }

  public void addBytes(final int bytes) {
    if (!LocalController.LOG_ENABLED) return;
    elapsedMillis += Math.max(System.currentTimeMillis() - startMillis, 0);
    if (bytes <= 0) return;
    this.bytes += bytes;
    if (reading) {
      LocalController.readCounters.add(controller.myHost, bytes);
    }
    else {
      LocalController.writeCounters.add(controller.myHost, bytes);
    }
  }

  public void report() {
    if (!LocalController.LOG_ENABLED) return;
    final StringBuilder builder = new StringBuilder();
    builder.append(controller.toString());
    builder.append(':');
    builder.append(reading ? " read:  " : " write: ");
    appendSize(builder, bytes);
    builder.append(" speed: ");
    if (elapsedMillis == 0) {
      builder.append("INF");
    }
    else {
      // The long cast keeps bytes*1000 from overflowing int; 2,097,152 bytes in 1000 ms gives 2048
      // K/s. Zero elapsed time prints as INF.
      builder.append((long)bytes * 1000 / elapsedMillis / 1024);
      builder.append(" K/s");
    }
    builder.append(" total for host: ");
    appendSize(builder, reading ? LocalController.readCounters.get(controller.myHost) : LocalController.writeCounters.get(controller.myHost));
    Log.info(builder.toString());
  }

  private void appendSize(final StringBuilder b, int size) {
    // Sizes of 1024 and up are shown in whole kilobytes, truncated: 1536 bytes prints "1 K".
    if (size < 1024) {
      b.append(size);
      b.append(" B");
    }
    else {
      b.append(size / 1024);
      b.append(" K");
    }
  }
}
