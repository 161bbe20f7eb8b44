/*
 * Scans a set of heap objects for instance fields that hold null in at least a given percentage of
 * a class's instances. The constructor does all the work in two passes that report progress. The
 * first pass counts, for every class in each object's hierarchy, the instances seen and the
 * non-null values in each field that class declares. The second pass turns those counts into
 * NullFieldEntry results, skipping classes below the instance minimum and, when asked, filtered
 * classes. getEntries returns the finished array.
 */
package com.alvero.inspections;

import com.alvero.util.collections.IntCounterMap;
import com.alvero.util.collections.IntMap;
import com.alvero.deobfuscator.FieldName;
import com.alvero.heap.model.ClassDescriptor;
import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.SnapshotObject;
import com.alvero.ui.FilterManager;
import com.alvero.ui.ProgressCounter;
import com.alvero.ui.ProgressRange;
import com.alvero.ui.ProgressTracker;
import com.alvero.util.ArrayUtil;
import com.alvero.util.Asserts;

import java.util.ArrayList;


final class NullFieldScanner {
  private final NullFieldEntry[] getEntries;

  public NullFieldScanner(HeapSnapshot snapshot, SnapshotObject viewSet, int percentLimit, int minInstances, boolean ignoreFilteredClasses) {
    ProgressTracker progress = ProgressTracker.getCurrent();

    IntMap countsByClass = new IntMap<>(snapshot.getRootIds().length);
    IntCounterMap instancesByClass = new IntCounterMap(snapshot.getRootIds().length, 1.0F);

    progress.pushRange(0, 50);
    try {
      ProgressCounter counter = progress.createCounter(viewSet);
      while (counter.advance()) {
        int objectId = counter.getValue();
        // Class objects are not counted as instances.
        if (snapshot.isClassObject(objectId)) continue;

        // count the non-null values of the fields declared by each class of the hierarchy
        for (int classIndex = snapshot.getDominator(objectId); classIndex != 0; classIndex = snapshot.getClass(classIndex).getSuperIndex()) {
          ClassDescriptor c = snapshot.getClass(classIndex);
          // The fields this class adds occupy indexes from its superclass's instance field count
          // up to its own. For example, if B has 2 fields and C extends B adding 1, C gets the
          // range 2 to 3 and a one-slot counts array.
          int endIndex = c.getInstanceFieldCount();

          int superIndex = c.getSuperIndex();
          int superEndIndex = superIndex != 0
              ? snapshot.getClass(superIndex).getInstanceFieldCount()
              : 0;

          int[] counts = (int[])countsByClass.get(classIndex);
          if (counts == null) {
            counts = ArrayUtil.newIntArray(endIndex - superEndIndex);
            countsByClass.put(classIndex, counts);
          }

          for (int i = superEndIndex; i < endIndex; i++) {
            // Field i is read from reference slot i + 1, the same one-slot offset that
            // RetainedObjectFinder uses when it maps slot i to field i - 1.
            int refId = snapshot.getReference(objectId, i + 1);
            if (refId != 0) counts[i - superEndIndex]++;
          }
          // An object counts once for every class in its hierarchy, so a C instance raises both
          // C's and B's totals.
          instancesByClass.add(classIndex, 1);
        }
      }
    } finally {
      progress.popRange();
    }

    ArrayList<NullFieldEntry> result = new ArrayList();
    FilterManager filterManager = FilterManager.getInstance();
    ProgressRange range = progress.createRange(50, 99, countsByClass.size());
    try {
      for (int classIndex : countsByClass.keys()) {
        range.advance();
        if (ignoreFilteredClasses && filterManager.isMethodFiltered(snapshot.getClass(classIndex).getName())) {
          continue;
        }
        int count = instancesByClass.get(classIndex);
        if (count < minInstances) continue;

        int[] counts = (int[]) countsByClass.get(classIndex);
        for (int i = 0; i < counts.length; i++) {
          // Only non-null values were counted, so the nulls are the remainder. With 12 instances
          // and 5 non-null values, nullCount is 7, which is 58 percent and is kept when the limit
          // is 50; a field exactly at the limit is kept too.
          int nullCount = count - counts[i];
          if (percent(nullCount, count) < percentLimit) continue;

          ClassDescriptor c = snapshot.getClass(classIndex);
          int superIndex = c.getSuperIndex();
          int superEndIndex = superIndex != 0
              ? snapshot.getClass(superIndex).getInstanceFieldCount()
              : 0;

          // superEndIndex + i maps the position in counts back to the class's own field index.
          FieldName fieldInfo = c.getInstanceField(superEndIndex + i);
          if (fieldInfo == null) {
            Asserts.fail();
          }
          result.add(new NullFieldEntry(classIndex, fieldInfo, nullCount, count));
        } // for (...)
      } // for (...)
    } finally {
      progress.popRange();
    }
    getEntries = (NullFieldEntry[]) result.toArray(new NullFieldEntry[0]);
  }

  /**
   * Truncates toward zero: 7 of 12 is 58.33 and is returned as 58.
   */
  static int percent(int a, int b) {
    return (int)((double)100 * a / ((double)b));
  }

  public NullFieldEntry[] getEntries() {
    return getEntries;
  }
}
