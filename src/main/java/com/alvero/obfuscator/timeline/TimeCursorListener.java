/*
 * Listener base class for TimeCursor. The default only checks the cursor for null, and subclasses
 * override it to react.
 */
package com.alvero.obfuscator.timeline;

public class TimeCursorListener {
   public void onPositionChanged(TimeCursor cursor, long newPosition, long oldPosition) {
      if (cursor == null) {
         throw new IllegalArgumentException("Parameter 1 must not be null");
      }
   }
}
