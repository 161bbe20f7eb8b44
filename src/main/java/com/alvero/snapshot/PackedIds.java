/*
 * Static helpers for longs holding two ints: highInt takes the upper 32 bits and lowInt the lower
 * 32.
 */
package com.alvero.snapshot;

public class PackedIds {
  private PackedIds() {
  }

  public static long pack(int first, int second) {
    return ObjectSet.pack(first, second);
  }

  public static int lowInt(long l) {
    return (int) l;
  }

  public static int highInt(long l) {
    return (int) (l >> 32);
  }
}
