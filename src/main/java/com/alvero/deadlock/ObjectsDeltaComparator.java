/*
 * Orders class rows by their object count delta against the baseline, for the "Objects (+/-)"
 * column.
 */
package com.alvero.deadlock;

import com.alvero.n.allocations.ObjectComparator;
import com.alvero.n.allocations.ObjectRecord;
import com.alvero.util.Assertions;

class ObjectsDeltaComparator extends ObjectComparator {
   final MemoryPanel owner;
   final ClassInstanceTable table;

   ObjectsDeltaComparator(ClassInstanceTable table, MemoryPanel owner) {
      this.table = table;
      this.owner = owner;
   }

   @Override
   public int compareObjects(ObjectRecord first, ObjectRecord second) {
      // Rows with deltas -5 and +3 compare as -5 before +3, so the largest decreases come first in
      // ascending order. Every row must be a ClassInstanceRow, or the cast fails.
      return Assertions.compare(((ClassInstanceRow)first).getObjectsDelta(), ((ClassInstanceRow)second).getObjectsDelta());
   }

   @Override
   public int compare(Object first, Object second) {
      return this.compareObjects((ObjectRecord)first, (ObjectRecord)second);
   }
}
