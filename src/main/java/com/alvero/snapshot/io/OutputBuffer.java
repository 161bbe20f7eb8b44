/*
 * Base class for a byte writer that stages output in a 10240-byte array and hands it to the
 * subclass's flush. A subclass flush must consume count bytes and reset count to 0. Integers and
 * longs are written little-endian, and strings as a length prefix followed by their bytes. close
 * only flushes; subclasses add their own release steps.
 */
package com.alvero.snapshot.io;

import com.alvero.util.StringUtils;

import java.io.Closeable;
import java.io.IOException;

public abstract class OutputBuffer implements Closeable {
  protected final byte[] buffer;
  /**
   * Number of staged bytes not yet flushed; the next byte goes at this index.
   */
  protected int count;

  public OutputBuffer() {
    super();
    this.buffer = new byte[10240];
    this.count = 0;
    return;
  }

  // Flushes as soon as only one free slot is left in the buffer
  public final void writeByte(int value) throws IOException {
    if(this.count == this.buffer.length - 1) {
      flush();
    }

    // The cast keeps the low 8 bits, which is why writeInt and writeLong can pass shifted values.
    this.buffer[this.count ++] = (byte) value;
  }

  public abstract void flush() throws IOException;

  // Little-endian
  public final void writeInt(int value) throws IOException {
    // writeInt(0x01020304) writes the bytes 04 03 02 01.
    writeByte(value >> 0);
    writeByte(value >> 8);
    writeByte(value >> 16);
    writeByte(value >> 24);
    return;
  }

  // Little-endian
  public final void writeLong(long value) throws IOException {
    writeByte((int) (value >> 0));
    writeByte((int)(value >> 8));
    writeByte((int)(value >> 16));
    writeByte((int)(value >> 24));
    writeByte((int)(value >> 32));
    writeByte((int)(value >> 40));
    writeByte((int)(value >> 48));
    writeByte((int)(value >> 56));
    return;
  }

  // Length-prefixed byte form of the string
  public final void writeString(String value) throws IOException {
    if(value != null) {
      byte[] byteStr = StringUtils.toBytes(value);
      // The prefix is the byte count after StringUtils.toBytes, not the character count.
      writeInt(byteStr.length);
      for(int i = 0; i < byteStr.length; ++i) {
        writeByte(byteStr[i]);
      }

      return;
    }

    throw new IllegalArgumentException("Parameter 1 must not be null");
  }

  // A null string is written as length -1
  public final void writeNullableString(String value) throws IOException {
    if(value != null) {
      writeString(value);
    }
    else {
      // -1 is a length no real byte array has, so a reader can tell null apart from any string.
      writeInt(-1);
    }

    return;
  }

  public void close() throws IOException {
    flush();
    return;
  }

}
