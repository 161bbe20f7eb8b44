/*
 * Receives the chunks of a snapshot transfer from the controller. It writes each chunk to the
 * local output stream, adds its length to a counter shared with transferSnapshot, and reports the
 * running total against offset in the progress tracker.
 */
package com.alvero.n.triggers;

import com.alvero.api.ControllerImpl;
import com.alvero.ui.ProgressTracker;
import com.alvero.deadlock.Formats;
import com.alvero.util.Asserts;
import com.alvero.util.MutableLong;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;

import org.jetbrains.annotations.NotNull;

final class SnapshotChunkWriter implements ControllerImpl.ChunkProcessor {
  final BufferedOutputStream stream;
  /**
   * Running count of bytes written, created fresh by transferSnapshot for each transfer.
   */
  final MutableLong counter;
  final ProgressTracker reporter;
  final File file;

  SnapshotChunkWriter(BufferedOutputStream bufferedOutputStream, MutableLong mutableLong, ProgressTracker progressTracker, File file2) {
    this.stream = bufferedOutputStream;
    this.counter = mutableLong;
    this.reporter = progressTracker;
    this.file = file2;
  }

  @Override
  public void processNextChunk(long offset, @NotNull byte[] data, int length) throws IOException {
    // The checks require a positive offset, a positive length and a length within the buffer. Only
    // the first length bytes of data are written.
    if (offset <= 0) {
      Asserts.fail();
    }
    if (length <= 0) {
      Asserts.fail();
    }
    if (length > data.length) {
      Asserts.fail();
    }
    stream.write(data, 0, length);
    counter.addValue((long) length);
    // The offset is shown and used as the total size. With 4096-byte chunks and an offset of
    // 10000, the second call reports 8192 of 10000.
    this.reporter.setText(this.file.getName() + ": transferred " + Formats.formatInteger(counter.getValue()) + " of " + Formats.formatInteger(offset) + " bytes");
    this.reporter.setProgress(counter.getValue(), offset);
  }

  @Override
  @NotNull
  public File getTargetFile() {
    return file;
  }
}
