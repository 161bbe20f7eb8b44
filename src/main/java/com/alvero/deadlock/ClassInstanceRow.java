/*
 * Table row for one class: the current object count and shallow size, plus baselines against which
 * the deltas are measured.
 */
package com.alvero.deadlock;

import com.alvero.heap.model.ClassName;
import com.alvero.n.allocations.ObjectRecord;

final class ClassInstanceRow extends ObjectRecord {
   public int baselineCount;
   public long baselineSize;

   public ClassInstanceRow(ClassName name, int count, long size) {
      // Count goes into depth and size into shallowSize, which the delta getters read. The
      // baselines start at 0, so each delta equals the current value until a baseline is assigned.
      super(name, count, size, -1L, Integer.MIN_VALUE, Long.MIN_VALUE);
   }

   public int getObjectsDelta() {
      // Example: depth 120 and baselineCount 100 give +20; a negative result means fewer objects
      // than the baseline.
      return this.depth - this.baselineCount;
   }

   public long getSizeDelta() {
      return this.shallowSize - this.baselineSize;
   }
}
