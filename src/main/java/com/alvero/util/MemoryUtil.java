/*
 * A single static call that passes a collection request to the JVM through System.gc.
 */
package com.alvero.util;

/** Gives memory back after large data such as a closed snapshot has been dropped. */
public final class MemoryUtil {
  private MemoryUtil() {
  }

  /** Runs a full collection, so that the heap usage shown afterwards is current. */
  public static void releaseMemory() {
    System.gc();
  }
}
