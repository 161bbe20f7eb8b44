/*
 * Runs a statistics-only pass: each record is measured with a StatisticsVisitor, whose callbacks
 * feed the shared detector, and then its body is skipped without being scanned.
 */
package com.alvero.heap.writer;

import com.alvero.heap.model.HeapSnapshot2;
import com.alvero.util.Log;
import org.jetbrains.annotations.NotNull;

import java.io.IOException;

final class StatisticsPassLoader extends RecordVisitor {
  private final MainThreadWorker reader;
  private final StatisticsVisitor visitor;

  final CompressedRefDetector statistics;

  public StatisticsPassLoader(
    @NotNull CompressedRefDetector statistics,
    @NotNull SnapshotFileReader input,
    @NotNull HeapSnapshot2 heap,
    @NotNull OidIndex index,
    @NotNull int[] map,
    @NotNull Runnable onFlush,
    boolean useTlabs
  ) {
    Log.info("pass2: only statistics");
    this.statistics = statistics;
    reader = new MainThreadWorker(input, heap, index, map, onFlush, new HeapRecordHeader(useTlabs));
    visitor = new StatisticsVisitor(this);
  }

  @Override
  public void readRecord(
    @NotNull SnapshotFileReader input,
    @NotNull SizedVisitor stats
  ) throws IOException {
    long size = stats.measure(input, reader, visitor);
    // Skips the record body of the measured size instead of scanning it.
    input.seek(size);
  }

  /**
   * No workers exist, so there is nothing to flush or stop.
   */
  @Override
  public void start() {
  }

  @Override
  public void finish() {
    reader.writer.logStats();
  }
}
