/*
 * Writes HTTP/1.1 chunked transfer encoding over another stream. Bytes gather in a 2048-byte
 * buffer, and each full buffer and each flush goes out as one chunk. close writes the zero-length
 * last chunk and marks the stream closed. Only single-byte write is overridden, so array writes
 * also pass through the buffer one byte at a time.
 */
package com.alvero.http;

import com.alvero.util.StringUtils;

import java.io.IOException;
import java.io.OutputStream;

class ChunkedOutputStream extends OutputStream {
  private static final int CHUNK_SIZE = 2048;
  private final byte[] buffer = new byte[2048];
  private final OutputStream out;
  private int count;
  private boolean closed;

  public ChunkedOutputStream(OutputStream out) {
    if (out == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    } else {
      this.out = out;
    }
  }

  @Override
  public void write(int oneByte) throws IOException {
    if (this.closed) {
      throw new IOException("Stream is closed");
    } else {
      // A full buffer is written out before the next byte is stored, so a chunk never holds more
      // than 2048 bytes.
      if (this.count == 2048) {
        this.writeChunk();
      }

      this.buffer[this.count++] = (byte)oneByte;
    }
  }

  @Override
  public void flush() throws IOException {
    this.writeChunk();
  }

  @Override
  public void close() throws IOException {
    // This does not close the wrapped stream; it only ends the chunked body.
    this.writeTerminator();
  }

  // Writes the buffered bytes as one chunk: hex size, CRLF, data, CRLF.
  private void writeChunk() throws IOException {
    // An empty buffer produces no chunk, because a zero size marks the end of the body. Example:
    // 2048 buffered bytes go out with the size line "800".
    if (this.count != 0 && !this.closed) {
      OutputStream out = this.out;
      out.write(StringUtils.toBytes(Integer.toHexString(this.count)));
      writeCrlf(out);
      out.write(this.buffer, 0, this.count);
      writeCrlf(out);
      out.flush();
      this.count = 0;
    }

  }

  public static void writeCrlf(OutputStream out) throws IOException {
    if (out == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    } else {
      out.write(13);
      out.write(10);
    }
  }

  // Flushes pending data and writes the final zero-length chunk.
  private void writeTerminator() throws IOException {
    if (!this.closed) {
      this.writeChunk();
      OutputStream out = this.out;
      // ASCII '0' is the size of the last chunk. The two CRLFs end that size line and the empty
      // trailer.
      out.write(48);
      writeCrlf(out);
      writeCrlf(out);
      out.flush();
      // Later close calls do nothing, and later writes throw.
      this.closed = true;
    }

  }
}
