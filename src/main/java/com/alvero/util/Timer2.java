/*
 * Per-instance lap timer that prints elapsed seconds to standard output. It is active when the
 * yjp.timer config property is true or when the instance's enabled field is set; set enabled
 * before calling restart().
 */
package com.alvero.util;

import com.alvero.snapshot.ConfigProperties;

public final class Timer2 {
   private static final boolean TIMING_ENABLED = ConfigProperties.getBoolean("yjp.timer", false);
   public boolean enabled;
   private String name;
   private long startNanos;
   private long cumulativeNanos;

   public Timer2() {
      this("");
      // this("") has already run restart(); the name is replaced afterwards because hashCode
      // cannot be called inside the this() call.
      this.name = "Timer " + this.hashCode();
   }

   public Timer2(String name) {
      this.name = name;
      this.restart();
   }

   public void restart() {
      if (this.isEnabled()) {
         this.startNanos = System.nanoTime();
      }
   }

   private boolean isEnabled() {
      return TIMING_ENABLED || this.enabled;
   }

   public void printLap() {
      this.printLap("");
   }

   public void printLap(String label) {
      if (this.isEnabled()) {
         long end = System.nanoTime();
         // Each lap is measured from the last restart, not from the previous lap, and adds its
         // full span to cumulativeNanos; laps at 1 s and 3 s print 1.000, then 3.000
         // cumulate=4.000.
         long elapsedNanos = end - this.startNanos;
         this.cumulativeNanos += elapsedNanos;
         System.out.printf(this.name + ": %s %5.3f", label, (double)elapsedNanos / 1.0E9D);
         if (elapsedNanos != this.cumulativeNanos) {
            System.out.printf(" cumulate=%5.3f", (double)this.cumulativeNanos / 1.0E9D);
         }

         System.out.print("\n");
      }
   }
}
