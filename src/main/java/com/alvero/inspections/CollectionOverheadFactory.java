/*
 * Scans the given root objects for collections that spend many bytes per element and groups the
 * worst of them by class name. For each object it looks up a class descriptor and its
 * CollectionAdapter. It then counts entries while marking element ids in a shared set, and
 * afterwards measures the collection's own bytes while skipping those marked ids, so counting must
 * come before measuring. Each kept object becomes a ChainNode in the entries map, each class name
 * becomes one CollectionGroup, and getChunks returns the finished groups.
 */
package com.alvero.inspections;

import com.alvero.util.collections.IntMap;
import com.alvero.deobfuscator.ClassName;
import com.alvero.heap.model.ClassDescriptor;
import com.alvero.heap.model.DominatorSets;
import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.SnapshotObject;
import com.alvero.heap.model.TypeNames;
import com.alvero.collections.adapters.CollectionAdapter;
import com.alvero.collections.adapters.FilterStep;
import com.alvero.collections.adapters.ObjectCursor;
import com.alvero.collections.adapters.RangeCursor;
import com.alvero.collections.adapters.SelectStep;
import com.alvero.collections.adapters.SizeStep;
import com.alvero.ui.ProgressCounter;
import com.alvero.ui.ProgressTracker;
import com.alvero.n.r.retention.BoundedTopList;
import com.alvero.util.IntArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class CollectionOverheadFactory implements ChunkProvider {
  public CollectionOverheadFactory(SnapshotObject roots, int maxCount, int minSize) {
    HeapSnapshot snapshot = roots.getSnapshot();
    ProgressTracker pt = ProgressTracker.getCurrent();
    Map<String, BoundedTopList<ChainNode>> classMap = new HashMap<>();
    // These scratch sets are reused for every object and cleared after each one. Together with the
    // ignore set, they are released in the finally block even if the scan throws.
    SnapshotObject seenObject, seenCls;
    seenObject = snapshot.newObjectSet();
    seenCls = snapshot.newObjectSet();
    SnapshotObject ignore = snapshot.newObjectSet();
    // Objects in the dominated sets of these three classes are excluded from the scan; a name the
    // snapshot does not contain adds nothing.
    addDominatedNodesOfClass(snapshot, ignore, "java.security.Provider");
    addDominatedNodesOfClass(snapshot, ignore, "javax.swing.MultiUIDefaults");
    addDominatedNodesOfClass(snapshot, ignore, "java.io.ExpiringCache$1");
    pt.pushRange(0, 99);
    try {
      ProgressCounter pr = pt.createCounter(roots);
      while (pr.advance()) {
        int obj = pr.getValue();
        int clsId = snapshot.getDominator(obj);
        if (ignore.contains(clsId)) {
          continue;
        }
        ClassDescriptor cls = snapshot.getClass(clsId);
        CollectionAdapter aggregator = cls.getOwnerSet();
        // Classes without an adapter are not treated as collections, and SelectStep adapters are
        // passed over as well.
        if (aggregator == null || (aggregator instanceof SelectStep)) {
          continue;
        }
        long count;
        if (aggregator instanceof FilterStep) {
          FilterStep filter = (FilterStep) aggregator;
          count = countTypedEntries(obj, snapshot, filter, seenObject);
        } else {
          count = countEntries(obj, snapshot, aggregator, seenObject);
        }
        // Empty collections are skipped, which also keeps the ratio below from dividing by zero.
        if (count <= 0) {
          continue;
        }
        long size = measureReachableBytes(obj, aggregator, snapshot, seenObject, seenCls);
        // Both sets are cleared per object, so the elements and visited nodes of one collection
        // never exclude nodes of the next one.
        seenCls.clearAll();
        seenObject.clearAll();
        if (minSize > size) {
          continue;
        }
        // Example: 4096 bytes over 100 entries gives a ratio of 40.96. That is at least 4, so the
        // object is kept and offered with priority (long) (40.96 * 10) = 409.
        double ratio = (double) size / count;
        if (ratio < 4) {
          continue;
        }
        // The stripped name is the grouping key, so every object whose class maps to the same
        // stripped name shares one bounded list.
        String className = TypeNames.stripTypeArguments(cls.getName());
        BoundedTopList<ChainNode> list = classMap.computeIfAbsent(className,
            n -> new BoundedTopList<>(maxCount));
        list.offer(new ChainNode(obj, ratio, size), (long) (ratio * 10));
      }
    } finally {
      pt.popRange();
      snapshot.releaseSet(seenCls);
      snapshot.releaseSet(seenObject);
      snapshot.releaseSet(ignore);
    }
    List<ChunkEntry> collectionGroups = new ArrayList<>();
    classMap.forEach((name, list) -> {
      int[] objects = new int[list.size()];
      int i = 0;
      for (ChainNode node : list) {
        objects[i++] = node.objectId;
        // entries is initialized at its declaration, before this constructor body runs, so the
        // lambda can fill it; CollectionGroup then reads the ratio and size for each of its ids
        // from it.
        entries.put(node.objectId, node);
      }
      CollectionGroup item = new CollectionGroup(new ClassName(null, name), objects, entries);
      collectionGroups.add(item);
    });
    this.groups = ChunkEntry.toArray(collectionGroups);
  }

  private static void addDominatedNodesOfClass(HeapSnapshot snapshot, SnapshotObject target,
      String className) {
    // Unions into target the dominated set computed for the class id found by name, then releases
    // that temporary set. If findClassId returns 0, nothing is added.
    int found = snapshot.findClassId(className);
    if (found == 0) {
      return;
    }
    SnapshotObject dom = DominatorSets.getDominatedNodes(snapshot, found);
    target.union(dom);
    snapshot.releaseSet(dom);
  }

  private static long countEntries(int obj, HeapSnapshot snapshot, CollectionAdapter cls,
      SnapshotObject seen) {
    if (snapshot == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    if (cls == null) {
      throw new IllegalArgumentException("Parameter 3 must not be null");
    }
    if (seen == null) {
      throw new IllegalArgumentException("Parameter 4 must not be null");
    }
    // SizeStep adapters report their size directly and mark no elements. Otherwise every iterator
    // step is counted, null (0) slots included, and each non-zero element id is marked in seen.
    if (cls instanceof SizeStep) {
      return cls.getSize(snapshot, obj);
    }
    long count = 0;
    ObjectCursor it = cls.iterator(snapshot, obj);
    while (it.advance()) {
      count++;
      int value = it.getValue();
      if (value != 0) {
        seen.add(value);
      }
    }
    return count;
  }

  private static long countTypedEntries(int obj, HeapSnapshot snapshot, FilterStep filter,
      SnapshotObject seen) {
    if (snapshot == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    if (filter == null) {
      throw new IllegalArgumentException("Parameter 3 must not be null");
    }
    if (seen == null) {
      throw new IllegalArgumentException("Parameter 4 must not be null");
    }
    // When the filter accepts the object or allows skipping, each cursor step counts once and both
    // its value id and its unit-weight id are marked. Otherwise the filter's own size is returned
    // and nothing is marked, which matches the retained-size fallback in measureReachableBytes.
    if (filter.accepts(snapshot, obj) || filter.allowsSkip(snapshot, obj)) {
      long count = 0;
      RangeCursor it = filter.select(snapshot, obj);
      while (it.advance()) {
        count++;
        int value1 = it.value();
        if (value1 != 0) {
          seen.add(value1);
        }
        int value2 = it.getUnitWeight();
        if (value2 != 0) {
          seen.add(value2);
        }
      }
      return count;
    }
    return filter.getSize(snapshot, obj);
  }

  // sums the shallow sizes of the collection's own objects, skipping the elements in 'seen'
  private static long measureReachableBytes(int obj, CollectionAdapter adapter, HeapSnapshot snapshot,
      SnapshotObject seen, SnapshotObject seed) {
    if (adapter == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    if (snapshot == null) {
      throw new IllegalArgumentException("Parameter 3 must not be null");
    }
    if (seen == null) {
      throw new IllegalArgumentException("Parameter 4 must not be null");
    }
    if (seed == null) {
      throw new IllegalArgumentException("Parameter 5 must not be null");
    }
    // When no element ids were marked for exclusion, the object's retained size is used instead of
    // a walk.
    if (adapter instanceof SizeStep) {
      return snapshot.getRetainedSize(obj);
    }
    if ((adapter instanceof FilterStep)) {
      FilterStep st = (FilterStep) adapter;
      if (!st.accepts(snapshot, obj) && !st.allowsSkip(snapshot, obj)) {
        return snapshot.getRetainedSize(obj);
      }
    }
    // Depth-first walk with an explicit stack; seed doubles as the visited set, so each object's
    // shallow size is added only once.
    long size = 0;
    int stackCount = 0;
    IntArray stack = new IntArray(100, 0);
    stack.set(stackCount++, obj);
    while (stackCount > 0) {
      int curr = stack.get(--stackCount);
      if (seed.contains(curr)) {
        continue;
      }
      seed.add(curr);
      size += snapshot.getShallowSize(curr);
      int count = snapshot.getRefCount(curr);
      // References are read from index 1 up to count - 1. A reference is pushed only when it is
      // non-zero, unvisited and not a marked element, and its getDominatorId result is already in
      // seed.
      for (int i = 1; i < count; i++) {
        int ref = snapshot.getReference(curr, i);
        if (ref == 0 || seed.contains(ref) || seen.contains(ref)) {
          continue;
        }
        int clsId = snapshot.getDominatorId(ref);
        if (seed.isSet(clsId)) {
          stack.set(stackCount++, ref);
        }
      }
    }
    return size;
  }

  @Override public ChunkEntry[] getChunks() {
    return groups;
  }

  private final ChunkEntry[] groups;
  final IntMap<ChainNode> entries = new IntMap<>();
}
