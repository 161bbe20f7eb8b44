/*
 * A count and each string are written as little-endian 16-bit values; a string's value is its byte
 * length, followed by its bytes. The reader also accepts progress frames before the count: 16-bit
 * values with the top bit set carry a negated percent that must rise strictly within 1..99.
 */
package com.alvero.setup;

import com.alvero.util.StringUtils;

import org.jetbrains.annotations.NotNull;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Passes several strings through a byte stream.
 */
public final class MessageCodec {
  /**
   * Arrays of 16 or more are rejected when writing and when reading. Counts therefore stay below
   * 0x8000 and cannot be taken for progress frames.
   */
  private static final int maxMessages = 16;

  /**
   * Write array of messages to stream
   */
  public static void writeMessages(@NotNull final String[] messages, @NotNull final OutputStream os) throws IOException {
    if (messages.length >= maxMessages) throw new IOException("not supported message array length: " + messages.length);
    for (int i = 0; i < messages.length; ++i) {
      final String message = messages[i];
      // The 4095 limit applies to the character count. The length actually written is the byte
      // count produced by StringUtils.toBytes.
      if (message != null && message.length() > 4095) throw new IOException("not supported message length: " + message.length() + " (at " + i + ")");
    }
    // Low byte first: a count of 3 is written as 0x03, 0x00.
    os.write(messages.length & 0xff);
    os.write((messages.length >> 8) & 0xff);
    for (final String message: messages) {
      if (message == null) {
        // 0xffff marks null, which keeps it apart from an empty string's 0x0000.
        os.write(0xff);
        os.write(0xff);
      } else {
        final byte[] data = StringUtils.toBytes(message);
        os.write(data.length & 0xff);
        os.write((data.length >> 8) & 0xff);
        os.write(data);
      }
    }
  }

  private static String readMessage(@NotNull final InputStream is) throws IOException {
    int low = is.read();
    int high = is.read();
    // Example: low 0x05 and high 0x01 give 261 bytes to read.
    final int length = (high << 8) | low;
    if (length == 0xffff) return null;
    byte[] buf = new byte[length];
    // a single read may return fewer bytes than are available in total
    int count = 0;
    while (count < buf.length) {
      final int n = is.read(buf, count, buf.length - count);
      if (n < 0) break;
      count += n;
    }
    if (count != buf.length) {
      // A stream that ends before the declared length raises IllegalStateException, not
      // IOException.
      throw new IllegalStateException("read = " + count + "; length = " + length);
    }
    return StringUtils.fromBytes(buf);
  }

  @NotNull
  public static String[] readMessages(@NotNull final InputStream is) throws IOException {
    int lastPercent = 0;
    while (true) {
      int low = is.read();
      int high = is.read();
      if (low == -1 || high == -1) throw new IOException("unexpected end of stream");
      final int value = (high << 8) | low;
      if ((value & 0x8000) != 0) {
        // Two's-complement negation within 16 bits: 0xFFF6 gives (0x0009 + 1) = 10 percent.
        int percent = ((~value + 1) & 0xffff);
        if (percent <= 0 || percent >= 100) throw new IOException("unexpected value: " + percent);
        // A repeated or falling percent is rejected, so percents must rise strictly.
        if (percent <= lastPercent) throw new IOException("unexpected value: percent is " + percent + " after " + lastPercent);
        lastPercent = percent;
      } else {
        // Values from 16 to 0x7fff are rejected before any array is allocated.
        if (value >= maxMessages) throw new IOException("invalid message: array length=" + value);
        final String[] res = new String[value];
        for (int i = 0; i < res.length; ++i) {
          res[i] = readMessage(is);
        }
        return res;
      }
    }
  }
}
