/*
 * Holds the timeline selection: a primary TimePoint, a TimeInterval with a fixed flag, and a
 * hovered TimePoint. Each setter compares with Objects.equals and notifies listeners in the order
 * they were added only on a real change. advanceTo trims the selection as time moves forward by
 * clearing a primary that starts before the given time and cutting or clearing the interval. reset
 * clears the primary and the interval but not the hovered point.
 */
package com.alvero.obfuscator.timeline;

import com.alvero.util.Asserts;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Objects;

public final class SelectionModel {
   private final ArrayList<SelectionListener> listeners = new ArrayList<>();
   private TimePoint primary;
   private TimeInterval interval;
   private boolean intervalFixed = false;
   private TimePoint hovered;

   public final void addListener(SelectionListener listener) {
      if (listener == null) {
         throw new IllegalArgumentException("Parameter 1 must not be null");
      } else {
         this.listeners.add(listener);
      }
   }

   public final void removeListener(SelectionListener listener) {
      if (listener == null) {
         throw new IllegalArgumentException("Parameter 1 must not be null");
      } else if (!this.listeners.remove(listener)) {
         Asserts.fail();
      }
   }

   public void reset() {
      this.clearPrimary();
      this.clearInterval();
   }

   public void advanceTo(long time) {
      this.dropExpiredSelection(time);
      this.dropExpiredInterval(time);
   }

   public final boolean hasPrimary() {
      return this.primary != null;
   }

   public final TimePoint getPrimary() {
      return this.primary;
   }

   public final void setPrimary(TimePoint v) {
      TimePoint old = this.primary;
      // Setting an equal point sends no event, and clearPrimary on an already-empty primary is
      // silent.
      if (Objects.equals(old, v)) {
         return;
      }

      this.primary = v;
      this.notifyPrimaryChanged(v, old);
   }

   public final void clearPrimary() {
      this.setPrimary((TimePoint)null);
   }

   private void dropExpiredSelection(long time) {
      if (null != this.primary) {
         long v;
         v = this.primary.start;
         // A primary is dropped only when it starts strictly before the time, so a point at
         // exactly that time is kept.
         if (v < time) {
            this.clearPrimary();
         }
      }
   }

   public final void notifyPrimaryChanged(TimePoint current, TimePoint old) {
      Iterator<SelectionListener> iterator = this.listeners.iterator();

      while (iterator.hasNext()) {
         SelectionListener listener = iterator.next();
         listener.onPrimaryChanged(this, current, old);
      }

   }

   public final boolean hasInterval() {
      return this.interval != null;
   }

   public final TimeInterval getInterval() {
      return this.interval;
   }

   public final void setInterval(TimeInterval v, boolean fixed) {
      TimeInterval old = this.interval;
      // A change in the fixed flag alone still notifies, even when the interval itself is equal.
      if (this.intervalFixed == fixed && Objects.equals(old, v)) {
         return;
      }

      this.interval = v;
      this.intervalFixed = fixed;
      this.notifyIntervalChanged(v, old, fixed);
   }

   public final void clearInterval() {
      this.setInterval((TimeInterval)null, false);
   }

   // Cuts the interval so that it starts at the given time, or clears it if it has ended
   private void dropExpiredInterval(long time) {
      TimeInterval i = this.interval;
      if (null != i) {
         // Example with the interval [100, 500]: time 50 leaves it unchanged, time 300 makes it
         // [300, 500] and clears the fixed flag, and time 600 clears it.
         if (time < i.start) {
            return;
         }

         if (i.end < time) {
            this.clearInterval();
         } else {
            // The replacement interval is new, so any attributes stored on the old one are not
            // carried over.
            this.setInterval(new TimeInterval(time, i.end), false);
         }
      }
   }

   public final void notifyIntervalChanged(TimeInterval current, TimeInterval old, boolean fixed) {
      Iterator<SelectionListener> iterator = this.listeners.iterator();

      while (iterator.hasNext()) {
         SelectionListener listener = iterator.next();
         listener.onIntervalChanged(this, current, old, fixed);
      }

   }

   public final boolean isIntervalFixed() {
      return this.intervalFixed;
   }

   /**
    * Has no state change of its own; callers use it to tell listeners to redraw from the current
    * values.
    */
   public final void notifyRefreshed() {
      Iterator<SelectionListener> iterator = this.listeners.iterator();

      while (iterator.hasNext()) {
         SelectionListener listener = iterator.next();
         listener.onRefreshed(this);
      }

   }

   public TimePoint getHovered() {
      return this.hovered;
   }

   public void setHovered(TimePoint point) {
      TimePoint old = this.hovered;
      if (Objects.equals(old, point)) {
         return;
      }

      this.hovered = point;
      this.notifyHoveredChanged(point, old);
   }

   public void clearHovered() {
      this.setHovered((TimePoint)null);
   }

   private void notifyHoveredChanged(TimePoint current, TimePoint old) {
      Iterator<SelectionListener> iterator = this.listeners.iterator();

      while (iterator.hasNext()) {
         SelectionListener listener = iterator.next();
         listener.onHoveredChanged(this, current, old);
      }

   }
}
