/*
 * Scans each object of a chunk and keeps those whose class owner set is a LookupIndex of at least
 * maxSize entries. For each kept object it summarises the positive values that collectHashes
 * returns. Objects whose maximum reaches _topCount are offered to a top list of capacity limit,
 * ranked by that maximum. The survivors are grouped by the object's dominator, and their stats are
 * stored in stats keyed by object index. ElementCollector then fills nodes with one
 * DictionaryGroup per group, and getChunks returns that array.
 */
package com.alvero.inspections;

import com.alvero.util.collections.IntArrayValue;
import com.alvero.util.collections.IntMap;
import com.alvero.util.collections.IntProcedure;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.SnapshotObject;
import com.alvero.collections.adapters.LookupIndex;
import com.alvero.heap.model.layout.OwnerSet;
import com.alvero.ui.ProgressCounter;
import com.alvero.ui.ProgressTracker;
import com.alvero.n.r.retention.BoundedTopList;
import com.alvero.util.Asserts;
import com.alvero.util.CollectionUtils;

final class ArrayStatsProvider implements ChunkProvider {
  final ChunkEntry[] nodes;
  final IntMap<ElementStats2> stats;

  public ArrayStatsProvider(HeapSnapshot url, SnapshotObject chunk, int limit, int maxSize, final int _topCount) {
    // Both bounds must be positive; a zero or negative limit or maxSize goes to Asserts.fail.
    if (limit <= 0) {
      Asserts.fail();
    }
    if (maxSize <= 0) {
      Asserts.fail();
    }

    stats = new IntMap<ElementStats2>();

    BoundedTopList<IndexedStats> top = new BoundedTopList<IndexedStats>(limit);
    ProgressCounter progress = ProgressTracker.getCurrent().track(chunk);
    while (progress.advance()) {
      int i = progress.getValue();
      OwnerSet ownerSet1 = url.getClassOfObject(i).getOwnerSet();
      if (ownerSet1 instanceof LookupIndex) {
        LookupIndex ownerSet = (LookupIndex) ownerSet1;
        // An owner set smaller than maxSize skips the object; with maxSize 10, a size of 9 is
        // skipped and a size of 10 is examined.
        if (ownerSet.getSize(url, i) < maxSize) {
          continue;
        }

        ElementStats2 elemStats = computeStats(url, ownerSet, i);
        // computeStats gives null when no value is positive; the top list keeps at most limit
        // entries, ranked by maxLength.
        if (elemStats != null && elemStats.maxLength >= _topCount) {
          final IndexedStats stats = new IndexedStats(i, elemStats);
          top.offer(stats, stats.stats.maxLength);
        }
      }
    }

    // With nothing ranked, nodes is the shared empty array and stats stays empty.
    if (top.size() == 0) {
      nodes = ChunkEntry.EMPTY_CHUNKS;
      return;
    }

    // Keys are dominator ids and values are the object indices under each one; getOrCreate makes
    // the list the first time a key is seen.
    IntMap<IntArrayValue> userOwnerSetChunks = new IntMap<IntArrayValue>(1000, 1f);
    for (IndexedStats stats1 : top) {
      int i = stats1.index;
      int dominator = url.getDominator(i);
      CollectionUtils.getOrCreate(userOwnerSetChunks, dominator, 2).add(i);
      this.stats.put(i, stats1.stats);
    }
    // nodes must be allocated with one slot per distinct dominator before forEachEntry, because
    // ElementCollector writes into it by a running index.
    nodes = new ChunkEntry[userOwnerSetChunks.size()];

    userOwnerSetChunks.forEachEntry(new ElementCollector(this, url));
  }

  @Nullable
  private static ElementStats2 computeStats(@NotNull HeapSnapshot url, @NotNull LookupIndex dictionary, int newlines) {
    if (url == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (dictionary == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    // For example, values 3, 0 and 5 give count 2, sum 8 and max 5, so ratio is 4.0 and maxLength
    // is 5.
    IntArrayValue buffer = dictionary.collectHashes(url, newlines);
    if (buffer == null || buffer.isEmpty()) {
      return null;
    } else {
      // count, sum and maximum of the positive values
      int[] stats2 = new int[3];
      buffer.forEach((IntProcedure) value -> {
        if (value > 0) {
          stats2[0]++;
          stats2[1] += value;
          stats2[2] = Math.max(stats2[2], value);
        }
        return true;
      });
      int count1 = stats2[0];
      int sum = stats2[1];
      int max = stats2[2];
      // When every value is zero or negative, null is returned, which also avoids dividing by a
      // zero count.
      if (count1 == 0) {
        return null;
      }
      return new ElementStats2((double) sum / count1, max);
    }
  }

  @Override
  public ChunkEntry[] getChunks() {
    return nodes;
  }
}
