/*
 * Orders generation rows, whose targets are generation numbers, either by the time frame stored in
 * the snapshot's generation index or by the text describing each generation's call frame.
 */
package com.alvero.heap.dominators;

import com.alvero.snapshot.IndexEntry;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.n.allocations.ObjectComparator;
import com.alvero.n.allocations.ObjectRecord;
import com.alvero.util.Asserts;
import com.alvero.util.Assertions;

final class GenerationComparator extends ObjectComparator {
  public final boolean byTimeFrame;
  final GenerationsPanel owner;

  public GenerationComparator(GenerationsPanel owner, boolean byTimeFrame) {
    this.owner = owner;
    this.byTimeFrame = byTimeFrame;
  }

  @Override
  public int compareObjects(ObjectRecord left, ObjectRecord right) {
    int g1 = GenerationsPanel.generationOf(left);
    int g2 = GenerationsPanel.generationOf(right);
    SnapshotDatabase info = owner.snapshot.getSnapshotInfo();
    // Time mode requires an index entry for both generations; a missing one reaches Asserts.fail.
    if (byTimeFrame) {
      IndexEntry e1 = info.generations.get(g1);
      IndexEntry e2 = info.generations.get(g2);
      if (e1 == null) {
        Asserts.fail();
      }
      if (e2 == null) {
        Asserts.fail();
      }
      return Assertions.compare(e1.timeFrame, e2.timeFrame);
    }
    // Text mode ignores case, so "main" and "Main" compare equal.
    return info.describeCallFrame(g1).compareToIgnoreCase(info.describeCallFrame(g2));
  }
}
