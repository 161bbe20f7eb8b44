/*
 * Measures wall-clock time from a shared static start() to later printElapsed calls and prints it
 * in seconds to standard output.
 */
package com.alvero.util;

public final class GlobalTimer {
   private static long startTime;

   public static void start() {
      startTime = System.nanoTime();
   }

   public static void printElapsed() {
      printElapsed("");
   }

   public static void printElapsed(String msg) {
      long endTime = System.nanoTime();
      // With no label the line reads "Time 1.235 s" for 1234567890 ns; a label is followed by ": "
      // instead.
      System.out.printf("%s%s%5.3f s\n", msg, msg.isEmpty() ? "Time " : ": ", (double)(endTime - startTime) / 1.0E9D);
   }
}
