/*
 * Turns a pasted key body into the bytes of one base 36 number.
 */
package com.alvero.license;

import java.math.BigInteger;

/**
 * The text form of a license key body: the alphanumeric characters between the key markers are
 * one number written in base 36, whose bytes the native decipher takes.
 */
final class KeyEncoding {
  private KeyEncoding() {}

  static byte[] decode(String text) {
    // Checked first so empty text gets its own message instead of a NumberFormatException from
    // BigInteger.
    if (text.isEmpty()) {
      throw new IllegalArgumentException("empty key");
    }
    // NumberFormatException for characters outside [0-9A-Za-z]
    return new BigInteger(text, 36).toByteArray();
  }
}
