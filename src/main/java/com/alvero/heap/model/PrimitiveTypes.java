/*
 * Decodes one primitive value at a time from a RandomAccessFile, reading byte by byte in either
 * byte order and returning the bits in a long.
 */
package com.alvero.heap.model;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Reads primitive values from snapshot files.
 */
public final class PrimitiveTypes {
  private PrimitiveTypes() {
  }

  public static int sizeOf(char signature) {
    return JavaTypes.getSizeOf(signature);
  }

  /**
   * Reads one value of the type at the file's position. The result holds the raw bits: signed
   * types are sign-extended, char and boolean are not, float and double give their bit patterns.
   */
  public static long read(char signature, RandomAccessFile file, boolean littleEndian) throws IOException {
    int size = sizeOf(signature);
    long value = 0;
    for (int i = 0; i < size; i++) {
      long b = file.readUnsignedByte();
      // Big-endian input shifts the earlier bytes up; little-endian input places byte i at bit
      // 8*i. The bytes FF FE read as a big-endian 'S' give 0xFFFE, which the cast below turns into
      // -2; read as 'C' they stay 65534.
      value = littleEndian ? value | (b << (8 * i)) : (value << 8) | b;
    }
    // Only upper-case signatures are sign-extended here. A lower-case signature reads the same
    // byte count through sizeOf but falls to default, so it stays zero-extended. An 'F' result is
    // its 32-bit pattern, sign-extended by the int cast.
    switch (signature) {
      case 'B':
        return (byte) value;
      case 'S':
        return (short) value;
      case 'I':
      case 'F':
        return (int) value;
      default:
        return value;
    }
  }
}
