/*
 * Callbacks from a SelectionModel for refreshes and for changes to the primary point, the
 * interval, and the hovered point. Each change event passes the new value before the old one, and
 * the defaults only check the model for null.
 */
package com.alvero.obfuscator.timeline;

public interface SelectionListener {
   default void onRefreshed(SelectionModel model) {
      if (model == null) {
         throw new IllegalArgumentException("Parameter 1 must not be null");
      }
   }

   default void onPrimaryChanged(SelectionModel model, TimePoint current, TimePoint old) {
      if (model == null) {
         throw new IllegalArgumentException("Parameter 1 must not be null");
      }
   }

   /**
    * fixed is the interval's fixed flag as stored alongside the new value.
    */
   default void onIntervalChanged(SelectionModel model, TimeInterval current, TimeInterval old, boolean fixed) {
      if (model == null) {
         throw new IllegalArgumentException("Parameter 1 must not be null");
      }
   }

   default void onHoveredChanged(SelectionModel model, TimePoint current, TimePoint old) {
      if (model == null) {
         throw new IllegalArgumentException("Parameter 1 must not be null");
      }
   }
}
