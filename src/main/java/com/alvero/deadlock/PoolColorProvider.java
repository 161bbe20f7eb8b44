/*
 * Combo box renderer that colors each pool entry with the same color its curves use in the
 * non-heap chart.
 */
package com.alvero.deadlock;

import com.alvero.snapshot.PoolInfo;
import com.alvero.ui.ColorizedRenderer;

import java.awt.Color;

class PoolColorProvider extends ColorizedRenderer {
   final NonHeapMemoryPanel panel;

   public PoolColorProvider(NonHeapMemoryPanel panel) {
      this.panel = panel;
   }

   protected Color colorFor(PoolInfo pool) {
      if (pool == null) {
         throw new IllegalArgumentException("Parameter 1 must not be null");
      } else {
         // The lookup uses the panel's seriesColors, which populateSelector fills before
         // installing this renderer. A pool with no registered color raises IllegalStateException.
         Color color = this.panel.seriesColors.get(pool);
         if (color == null) {
            throw new IllegalStateException("Method must not return null");
         } else {
            return color;
         }
      }
   }

   @Override
   protected Color getColor(Object value) {
      if (value == null) {
         throw new IllegalArgumentException("Parameter 1 must not be null");
      } else {
         // Every rendered value must be a PoolInfo, or the cast throws ClassCastException.
         Color color = this.colorFor((PoolInfo)value);
         if (color == null) {
            throw new IllegalStateException("Method must not return null");
         } else {
            return color;
         }
      }
   }
}
