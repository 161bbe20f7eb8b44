/*
 * Holds one timeline position, starting at Long.MAX_VALUE, and notifies listeners with the new and
 * old positions when setPosition changes it. The notifyDepth counter marks that a notification is
 * running, so setPosition called from inside a listener reaches Asserts.fail().
 */
package com.alvero.obfuscator.timeline;

import com.alvero.util.Asserts;

import java.util.ArrayList;
import java.util.Iterator;

public class TimeCursor {
   private final ArrayList<TimeCursorListener> listeners = new ArrayList<>();
   private long position = Long.MAX_VALUE;
   private int notifyDepth = 0;

   public final void addListener(TimeCursorListener listener) {
      if (listener == null) {
         throw new IllegalArgumentException("Parameter 1 must not be null");
      } else {
         this.listeners.add(listener);
      }
   }

   public final void removeListener(TimeCursorListener listener) {
      if (listener == null) {
         throw new IllegalArgumentException("Parameter 1 must not be null");
      } else if (!this.listeners.remove(listener)) {
         Asserts.fail();
      }
   }

   public final long getPosition() {
      return this.position;
   }

   public final void setPosition(long position) {
      // Negative positions are outside the allowed range.
      if (position < 0L) {
         Asserts.fail();
      }

      // Re-entrant changes from listeners are not allowed
      if (this.notifyDepth != 0) {
         Asserts.fail();
      }

      // The counter is lowered in the finally block, so an exception from a listener still leaves
      // the cursor usable.
      ++this.notifyDepth;

      try {
         // Setting the current position again sends no event.
         if (this.position != position) {
            long oldPosition = this.position;
            this.position = position;
            Iterator<TimeCursorListener> iterator = this.listeners.iterator();

            while (iterator.hasNext()) {
               TimeCursorListener listener = iterator.next();
               listener.onPositionChanged(this, position, oldPosition);
            }
            return;
         }
      } finally {
         --this.notifyDepth;
      }

   }
}
