/*
 * Finds class names defined more than once under different loaders. It first gathers the distinct
 * class ids of all root objects, then buckets those ids by class name. Finally it keeps each
 * bucket with at least two ids whose getRootDominator results differ, making one
 * SameNameClassGroup per kept bucket. Each phase reports into its own slice of the progress range:
 * 1-60, 61-90 and 91-99.
 */
package com.alvero.inspections;

import com.alvero.util.collections.IntArrayValue;
import com.alvero.util.collections.IntSet;
import com.alvero.heap.model.ClassDescriptor;
import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.SnapshotObject;
import com.alvero.ui.ProgressCounter;
import com.alvero.ui.ProgressRange;
import com.alvero.ui.ProgressTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class SameNameClassesFactory implements ChunkProvider {
  public SameNameClassesFactory(HeapSnapshot snapshot, SnapshotObject roots) {
    ProgressTracker pt = ProgressTracker.getCurrent();
    IntSet req = new IntSet();
    pt.pushRange(1, 60);
    try {
      ProgressCounter pr = pt.createCounter(roots);
      while (pr.advance()) {
        // Collecting the ids in an IntSet means each class is examined once, however many
        // instances it has.
        req.add(snapshot.getEffectiveClassId(pr.getValue()));
      }
    } finally {
      pt.popRange();
    }
    Map<String, IntArrayValue> map = new HashMap<>();
    ProgressRange range = pt.createRange(61, 90, req.size());
    try {
      req.forEach(elem -> {
        range.advance();
        ClassDescriptor cls = snapshot.getClass(elem);
        String name = cls.getName();
        // Names ending in ']' (array-style names) are left out.
        if (name.endsWith("]")) {
          return true;
        }
        IntArrayValue vals = map.computeIfAbsent(name, (String n) -> new IntArrayValue(1));
        vals.add(elem);
        return true;
      });
    } finally {
      pt.popRange();
    }
    List<ChunkEntry> vli = new ArrayList<>();
    ProgressRange resultRange = pt.createRange(91, 99, map.size());
    try {
      for (IntArrayValue vl : map.values()) {
        if (vl.size() < 2) {
          continue;
        }
        int[] indices = vl.toArray();
        IntSet loaders = new IntSet();
        for (int index : indices) {
          int ld = snapshot.getRootDominator(index);
          loaders.add(ld);
        }
        // Two ids that share a single loader still do not form a group; at least two distinct
        // loaders are needed.
        if (loaders.size() < 2) {
          continue;
        }
        ClassDescriptor cls = snapshot.getClass(vl.get(0));
        SameNameClassGroup group =
            new SameNameClassGroup(cls.getNode().getName(), loaders.size(), indices);
        vli.add(group);
        resultRange.advance();
      }
    } finally {
      pt.popRange();
    }
    this.groups = ChunkEntry.toArray(vli);
  }

  @Override public ChunkEntry[] getChunks() {
    return groups;
  }

  private final ChunkEntry[] groups;
}
