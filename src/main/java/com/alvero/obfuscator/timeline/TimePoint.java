/*
 * A zero-length TimeInterval, where time equals start and end.
 */
package com.alvero.obfuscator.timeline;

public class TimePoint extends TimeInterval {
   public final long time;

   public TimePoint(long time) {
      super(time, time);
      // time is taken from the clamped start, so new TimePoint(-5) has time 0.
      this.time = start;
   }
}
