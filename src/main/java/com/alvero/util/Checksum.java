/*
 * Extends the JDK CRC-32 so callers can feed whole ints as well as bytes.
 */
package com.alvero.util;

import java.util.zip.CRC32;

/** The running checksum the callers feed and read: the JDK's CRC-32, also fed with int values. */
public final class Checksum extends CRC32 {
  /** Feeds the four bytes of the value, high byte first. */
  public void add(int value) {
    // update(int) keeps only the low eight bits, so 0x01020304 feeds 1, 2, 3, 4.
    update(value >>> 24);
    update(value >>> 16);
    update(value >>> 8);
    update(value);
  }
}
