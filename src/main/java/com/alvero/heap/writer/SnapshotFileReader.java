/*
 * Reads a snapshot file sequentially through a 64 KiB buffered stream, counting consumed bytes in
 * position, which getLength reports. Most reads wrap I/O errors in SnapshotException. seek
 * discards bytes by reading them into a scratch buffer or by skipping, and open consumes a block,
 * feeds it to a checksum and classifies it as empty, all zeros, one repeated nonzero element, or
 * mixed.
 */
package com.alvero.heap.writer;

import com.alvero.snapshot.DataReader;
import com.alvero.snapshot.SnapshotException;
import com.alvero.util.Asserts;
import com.alvero.util.Assertions;
import com.alvero.util.Checksum;
import com.alvero.util.Utf8Decoder;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public final class SnapshotFileReader implements SnapshotSink, DataReader, Closeable {
  private final byte[] buffer = new byte[65536];
  private long position;
  private final DataInputStream input;

  private final File file;

  public SnapshotFileReader(File file) throws FileNotFoundException {
    this.file = file;
    this.input = new DataInputStream(new BufferedInputStream(new FileInputStream(file), 65536));
  }

  @Override
  public void close() throws IOException {
    input.close();
  }

  /**
   * Fills the caller's array from the stream rather than writing to it; position advances by size.
   */
  @Override
  public void write(byte[] buffer, int size) throws IOException {
    readBytes(buffer, 0, size);
  }

  public void readBytes(byte[] array, int offset, int length) throws IOException {
    input.readFully(array, offset, length);
    position += length;
  }

  public int readUnsignedByte() {
    position++;
    try {
      return input.readUnsignedByte();
    } catch (IOException e) {
      throw new SnapshotException(file, e);
    }
  }

  public int readUnsignedShort() throws IOException {
    position += 2;
    return input.readUnsignedShort();
  }

  @Override
  public int getBlockSize() {
    position += 4;
    try {
      return input.readInt();
    } catch (IOException e) {
      throw new SnapshotException(file, e);
    }
  }

  @Override
  public long getOffset() {
    position += 8;
    try {
      return input.readLong();
    } catch (IOException e) {
      throw new SnapshotException(file, e);
    }
  }

  @Override
  public int readCount() {
    int value = getBlockSize();
    if (value < 0) throw new SnapshotException(file, "invalid value: " + value);
    return value;
  }

  @NotNull
  @Override
  public String readNonNullString() {
    String string = readString();
    if (string == null) throw new SnapshotException(file, "null string");
    return string;
  }

  /**
   * A length of -1 yields null; otherwise that many bytes are read and decoded with Utf8Decoder.
   */
  @Override
  public String readString() {
    int count = getBlockSize();
    if (count == -1) return null;
    byte[] bytes = new byte[count];
    try {
      write(bytes, count);
    } catch (IOException e) {
      throw new SnapshotException(file, e);
    }
    return Utf8Decoder.decode(bytes, count);
  }

  public void skipArray(int unit, int nmemb) throws IOException {
    seek((long) unit * nmemb);
  }

  /**
   * Counts larger than the 64 KiB scratch buffer are skipped on the stream and added to position
   * here; smaller ones are read into the buffer, which advances position through readBytes.
   */
  @Override
  public void seek(long bytes) throws IOException {
    if (bytes < 0) Asserts.fail();
    if (bytes > buffer.length) {
      skipSlow(bytes);
      position += bytes;
      return;
    }
    write(buffer, (int) bytes);
  }

  /**
   * Loops because skip may move fewer bytes than asked; five zero-progress calls in a row, or a
   * negative result, end the loop, and any shortfall raises SnapshotException with both counts.
   */
  private void skipSlow(long n) {
    if (n < 0) Asserts.fail();
    long toSkip = n;
    int attempts = 0;
    while (toSkip > 0) {
      long skipped;
      try {
        skipped = input.skip(toSkip);
      } catch (IOException e) {
        throw new SnapshotException(file, e);
      }
      if (skipped == 0) {
        if (++attempts == 5) break;
      } else {
        attempts = 0;
      }
      if (skipped < 0) break;
      toSkip -= skipped;
    }
    if (toSkip != 0) {
      throw new SnapshotException(file, "skipped " + (n - toSkip) + " instead of " + n);
    }
  }

  @NotNull
  @Override
  public ContentKind open(@Nullable Runnable progress, @NotNull Checksum sum, long size, int element) throws IOException {
    if (size < 0) Asserts.fail();
    if (element <= 0) Asserts.fail();
    if (size == 0) return ContentKind.EMPTY;

    // element is the byte width of one item, e.g. size 3 and element 4 consume 12 bytes.
    long total = size * element;
    ContentKind kind = ContentKind.ALL_ZEROS;
    long old = 0;
    boolean initialized = false;
    int lastLog = 0;

    while (total > 0) {
      int read = Assertions.min(total, buffer.length);
      write(buffer, read);

      sum.update(buffer, 0, read);

      // The first element of the first chunk is the reference value; if it is zero the kind stays
      // ALL_ZEROS, otherwise it becomes ALL_SAME_NON_ZERO.
      if (!initialized) {
        initialized = true;
        for (int i = 0; i < element; i++) {
          old <<= 8;
          old |= 0xff & buffer[i];
        }
        if (old != 0) kind = ContentKind.ALL_SAME_NON_ZERO;
      }

      // Once any element differs the block is OTHER and later chunks are only checksummed, e.g.
      // element 2 with bytes 00 05 00 05 keeps ALL_SAME_NON_ZERO, while 00 05 00 06 becomes OTHER.
      if (kind != ContentKind.OTHER) {
        long value = 0;
        for (int i = 0; i < read; i++) {
          value <<= 8;
          value |= 0xff & buffer[i];
          if ((i + 1) % element == 0) {
            if (value != old) {
              kind = ContentKind.OTHER;
              break;
            }
            value = 0;
          }
        }
      }

      total -= read;
      if (progress != null) {
        // report progress about every 100 MB
        if (lastLog + read > 104_857_600) {
          lastLog = 0;
          progress.run();
        } else {
          lastLog += read;
        }
      }
    }

    return kind;
  }

  @Override
  public long getLength() {
    return position;
  }
}
