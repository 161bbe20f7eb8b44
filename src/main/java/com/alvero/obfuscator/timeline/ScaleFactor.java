/*
 * Converts between milliseconds and percentages of one major tick, where 100 percent equals
 * majorTickMs. It also picks a time unit for labelling ticks from the tick length. Equality and
 * hashing depend on majorTickMs alone.
 */
package com.alvero.obfuscator.timeline;

import com.alvero.deadlock.TimeScale;
import com.alvero.util.Asserts;

public final class ScaleFactor {
   private final long majorTickMs;
   private final double percentPerMs;
   private final double msPerPercent;

   public ScaleFactor(long majorTickMs) {
      if (majorTickMs <= 0L) {
         Asserts.fail();
      }

      this.majorTickMs = majorTickMs;
      // Both rates are computed once. For example, majorTickMs 1000 gives percentPerMs 0.1 and
      // msPerPercent 10.0.
      this.percentPerMs = 100.0D / (double)majorTickMs;
      this.msPerPercent = (double)majorTickMs / 100.0D;
   }

   public final long getMajorTickMs() {
      return this.majorTickMs;
   }

   /**
    * With majorTickMs 1000, a time of 250 maps to 25.0 percent.
    */
   public final double toPercent(long time) {
      return (double)time * this.percentPerMs;
   }

   /**
    * With majorTickMs 1000, 50 percent maps back to 500.0 ms.
    */
   public final double percentToUnits(int percent) {
      return this.msPerPercent * (double)percent;
   }

   public double getMsPerPercent() {
      return this.msPerPercent;
   }

   public double getPercentPerMs() {
      return this.percentPerMs;
   }

   /**
    * Thresholds are exclusive upper bounds: 500 ms gives MILLIS, 60000 gives SECONDS, 300000 gives
    * MINUTES, and 3600000 or more gives HOURS.
    */
   public final TimeScale getTickUnit() {
      if (this.majorTickMs == -1L) {
         TimeScale result = TimeScale.SECONDS;
         if (result != null) {
            return result;
         }
      } else if (this.majorTickMs < 1000L) {
         TimeScale result = TimeScale.MILLIS;
         if (result != null) {
            return result;
         }
      } else if (this.majorTickMs < 300000L) {
         TimeScale result = TimeScale.SECONDS;
         if (result != null) {
            return result;
         }
      } else if (this.majorTickMs < 3600000L) {
         TimeScale result = TimeScale.MINUTES;
         if (result != null) {
            return result;
         }
      } else {
         TimeScale result = TimeScale.HOURS;
         if (result != null) {
            return result;
         }
      }

      throw new IllegalStateException("Method must not return null");
   }

   @Override
   public boolean equals(Object obj) {
      if (this == obj) {
         return true;
      } else if (obj != null && this.getClass() == obj.getClass()) {
         ScaleFactor other = (ScaleFactor)obj;
         return this.majorTickMs == other.majorTickMs;
      } else {
         return false;
      }
   }

   @Override
   public int hashCode() {
      return Long.hashCode(this.majorTickMs);
   }

   @Override
   public String toString() {
      return "ScaleFactor@" + Integer.toHexString(this.hashCode()) + "{majorTickMs=" + this.majorTickMs + "}";
   }
}
