package com.alvero.obfuscator.timeline;

/**
 * Zero-length interval; a negative time is clamped to 0.
 */
public class TimePoint extends TimeInterval {
   public TimePoint(long time) {
      super(time, time);
   }
}
