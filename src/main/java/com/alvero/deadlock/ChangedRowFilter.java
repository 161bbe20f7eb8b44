/*
 * Hides class rows with nothing to report: a row passes only if its count, size or either delta
 * against the baseline is nonzero.
 */
package com.alvero.deadlock;

import com.alvero.n.allocations.ObjectRecord;
import com.alvero.treetable.RowFilter;

final class ChangedRowFilter implements RowFilter {
   public boolean hasChange(ObjectRecord record) {
      if (record == null) {
         throw new IllegalArgumentException("Parameter 1 must not be null");
      } else {
         ClassInstanceRow row = (ClassInstanceRow)record;
         // Count is held in depth and size in shallowSize. A row with count 0, size 0 and baseline
         // count 3 has objects delta -3 and is kept; one with all four values zero is dropped.
         return row.depth != 0 || row.getObjectsDelta() != 0 || row.shallowSize != 0L || row.getSizeDelta() != 0L;
      }
   }

   @Override
   public boolean accept(Object value) {
      if (value == null) {
         throw new IllegalArgumentException("Parameter 1 must not be null");
      } else {
         return this.hasChange((ObjectRecord)value);
      }
   }
}
