/*
 * Static helpers that frame messages on DataOutputStream and DataInputStream. A message begins
 * with writeHeader, and the receiver checks it with readHeader. The fields follow and must be read
 * in the order they were written, because nothing on the wire names them. Ints are four big-endian
 * bytes, as DataOutputStream writes them. flush pushes out the stream's buffer once a message is
 * complete.
 */
package com.alvero.runtime;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Wire format of the requests between the profiler and the IDE plugin, and of the UI's own control
 * port: a header is a magic number and a request or reply code; strings are a byte count and UTF-8
 * bytes, a nullable string is preceded by a presence flag.
 */
public final class Packet {
  public static final int MAGIC = 0x59504B54;

  private Packet() {
  }

  public static void writeHeader(DataOutputStream out, int code) throws IOException {
    out.writeInt(MAGIC);
    out.writeInt(code);
  }

  /** Reads a header and fails with message unless it carries the expected code. */
  public static void readHeader(DataInputStream in, int expectedCode, String message) throws IOException {
    int magic = in.readInt();
    int code = in.readInt();
    // A wrong magic number and a wrong code raise the same exception, so the caller's message
    // covers both. Both ints are read before the check, so eight bytes are consumed either way.
    if (magic != MAGIC || code != expectedCode) throw new IOException(message);
  }

  public static void writeInt(DataOutputStream out, int value) throws IOException {
    out.writeInt(value);
  }

  public static int readInt(DataInputStream in) throws IOException {
    return in.readInt();
  }

  public static void writeStringNotNull(DataOutputStream out, String value) throws IOException {
    // The prefix counts UTF-8 bytes, not chars: "é" is one char but is written with length 2.
    byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
    out.writeInt(bytes.length);
    out.write(bytes);
  }

  public static String readStringNotNull(DataInputStream in) throws IOException {
    int length = in.readInt();
    // A negative count can only come from a corrupted or misaligned stream; rejecting it here
    // keeps new byte[length] from throwing NegativeArraySizeException.
    if (length < 0) throw new IOException("Invalid string length " + length);
    byte[] bytes = new byte[length];
    // readFully blocks until all length bytes have arrived and throws EOFException if the stream
    // ends first.
    in.readFully(bytes);
    return new String(bytes, StandardCharsets.UTF_8);
  }

  public static void writeStringNullable(DataOutputStream out, String value) throws IOException {
    // The flag is written first, so null goes out as a lone false and stays distinct from an empty
    // string.
    out.writeBoolean(value != null);
    if (value != null) writeStringNotNull(out, value);
  }

  public static String readStringNullable(DataInputStream in) throws IOException {
    return in.readBoolean() ? readStringNotNull(in) : null;
  }

  public static void flush(DataOutputStream out) throws IOException {
    out.flush();
  }
}
