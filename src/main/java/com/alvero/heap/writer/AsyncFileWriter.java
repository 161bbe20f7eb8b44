/*
 * Writes little-endian longs to a file with two direct buffers: putLong fills one while the
 * asynchronous channel may still be writing the other. flushBuffer waits for that write, swaps the
 * buffers and starts writing the filled one at the running offset; close must run to push the last
 * partial buffer.
 */
package com.alvero.heap.writer;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.AsynchronousFileChannel;
import java.nio.file.StandardOpenOption;
import java.util.concurrent.Future;

final class AsyncFileWriter {
  /**
   * Counted in longs, so each buffer holds 131,072 × 8 = 1,048,576 bytes.
   */
  public static final int BUFFER_SIZE = 128 * 1024;

  public AsyncFileWriter(String file) throws IOException {
    this(new File(file));
  }

  public AsyncFileWriter(File file) throws IOException {
    channel =
        AsynchronousFileChannel.open(
            file.toPath(),
            StandardOpenOption.CREATE,
            StandardOpenOption.WRITE,
            StandardOpenOption.TRUNCATE_EXISTING);
    spareBuffer = ByteBuffer.allocateDirect(BUFFER_SIZE * Long.BYTES);
    spareBuffer.order(ByteOrder.LITTLE_ENDIAN);
    writeBuffer = ByteBuffer.allocateDirect(BUFFER_SIZE * Long.BYTES);
    writeBuffer.order(ByteOrder.LITTLE_ENDIAN);
  }

  public synchronized void close() throws IOException {
    // The channel is closed even if flushing or waiting throws.
    try {
      flushBuffer();
      awaitPending();
    } finally {
      channel.close();
    }
  }

  public void putLong(long value) throws IOException {
    writeBuffer.putLong(value);
    if (!writeBuffer.hasRemaining()) {
      flushBuffer();
    }
  }

  public void flushBuffer() throws IOException {
    // Must come first: position only advances once a write completes, and the buffer being written
    // is about to be cleared as the new writeBuffer.
    awaitPending();

    writeBuffer.flip();
    ByteBuffer t = spareBuffer;
    spareBuffer = writeBuffer;
    writeBuffer = t;

    // Write asynchronously using data.
    pendingWrite = channel.write(spareBuffer, position);

    writeBuffer.clear();
  }

  private void awaitPending() throws IOException {
    if (pendingWrite == null) {
      return;
    }

    // A write may complete partially, so the rest of spareBuffer is rewritten from the advanced
    // position until drained; a negative count or a failed get becomes an IOException.
    for (; ; ) {
      int got;
      try {
        got = pendingWrite.get();
      } catch (Exception ex) {
        throw new IOException(ex);
      }
      if (got < 0) {
        throw new IOException("Write failed: bytes=" + got);
      }
      position += got;
      if (!spareBuffer.hasRemaining()) {
        break;
      }
      pendingWrite = channel.write(spareBuffer, position);
    }
  }

  private final AsynchronousFileChannel channel;
  private ByteBuffer spareBuffer;
  private ByteBuffer writeBuffer;
  private Future<Integer> pendingWrite;
  private long position = 0L;
}
