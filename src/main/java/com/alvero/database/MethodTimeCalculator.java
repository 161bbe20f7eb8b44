/*
 * Computes inclusive and self times for each thread-frame entry of a snapshot and rolls them up
 * into per-method totals and sample counts. compute copies raw CPU stats into reusable arrays,
 * orders the non-empty entries by the visit rank of their methods, and pushes child totals up to
 * parent entries. It then zeroes or subtracts entries selected by marker sets and the optional
 * filter, and finally fills each thread's root entry and the per-method arrays. The getters return
 * 0 before compute has run or when no entry exists.
 */
package com.alvero.database;


import com.alvero.util.collections.IntArrayValue;
import com.alvero.util.collections.IntCounterMap;
import com.alvero.util.LongArray;
import com.alvero.snapshot.CallFrame;
import com.alvero.snapshot.ConfigProperties;
import com.alvero.snapshot.DualLongArray;
import com.alvero.snapshot.EventRef;
import com.alvero.snapshot.KeyUtil;
import com.alvero.snapshot.CallBuckets;
import com.alvero.snapshot.ProbeFactory;
import com.alvero.snapshot.ProfileThread;
import com.alvero.snapshot.SettingsState;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.snapshot.SnapshotHeader;
import com.alvero.ui.FilterManager;
import com.alvero.ui.ProgressTracker;
import com.alvero.util.ArrayUtil;
import com.alvero.util.Asserts;
import com.alvero.util.Assertions;
import com.alvero.util.Log;

import java.util.ArrayList;
import java.util.Arrays;

public final class MethodTimeCalculator {
  public MethodTimeCalculator(SnapshotDatabase tree) {
    this.tree = tree;
  }

  /**
   * Must run before the getters return data. It changes tree state (the telemetry flag, newly
   * created entries and markers) and replaces cpuMillis, sampleCounts and frameSet on every run.
   */
  public void compute(ProgressTracker pg, SettingsState filter) {
    final ProfileThread[] ext = tree.getExtThreads();

    this.filter = filter;

    // maxFrameDepth runs first because it may create missing parent entries. Its result is the
    // highest non-empty entry index plus one; the thread count plus 2000 adds room for entries
    // created later, such as the per-thread root entries below.
    int size = maxFrameDepth() + (ext.length + 2000);

    // The arrays are reallocated only when too small, with 20000 extra slots when a controller
    // exists. Otherwise the old arrays are reused and must be zeroed, because childTimes is added
    // into and the stats copy only overwrites the indices cpuStats covers.
    if (selfTimes == null || size >= selfTimes.length) {
      if (tree.getController() != null) {
        size += 20000;
      }
      selfTimes = new long[size];
      inclusiveTimes = new long[size];
      childTimes = new long[size];
    } else {
      Arrays.fill(selfTimes, 0);
      Arrays.fill(inclusiveTimes, 0);
      Arrays.fill(childTimes, 0);
    }

    if (tree.getSnapshotFile() != null) {
      SnapshotHeader header = tree.getSnapshotHeader();
      // telemetry flag
      tree.telemetryEnabled = (header.flags & 8L) != 0;
    }

    final DualLongArray st = tree.cpuStats;
    final int ssize = st.size();
    for (int index=0; index<ssize; index++) {
      // Stats beyond the array length are dropped. The first value of each pair is the entry's
      // inclusive time and the second is its self time.
      if (index < inclusiveTimes.length) {
        inclusiveTimes[index] = st.getFirst(index);
        selfTimes[index] = st.getSecond(index);
      }
    }

    final IntArrayValue sort = sortedFrames();

    // Child totals are propagated before subtraction, so subtractChildren works on inclusive times
    // already raised to at least what their children reported.
    propagateChildTimes(sort, false, filter);
    subtractChildren(sort, filter);

    // with a filter, totals are propagated once more over the filtered times
    if (filter != null) {
      // childTimes is cleared because this second pass sums again from the filtered inclusive
      // times; with ignoreMiscTime true it skips the call records and the config switch.
      Arrays.fill(childTimes, 0);
      propagateChildTimes(sort, true, filter);
    }

    final int nodes = tree.getTableRowCount();

    // The per-method arrays are indexed by method row, sized by the table row count and created
    // fresh on each run.
    cpuMillis = new long[nodes];
    frameSet = tree.getAllocationMap();
    sampleCounts = new long[nodes];

    // frames that have time but no samples count at least one sample
    if (tree.telemetryEnabled && !tree.isOffline()) {
      for (int k=0; k<size; k++) {
        if (selfTimes[k] == 0 && inclusiveTimes[k] > 0) {
          long g = 0;
          if (filter != null) g = tree.cpuStats.getSecond(k);
          // Without a filter g is 0, so an entry with inclusive 5000 and self 0 gets self 1. With
          // a filter, the raw self time from cpuStats is used when it is larger.
          selfTimes[k] = Math.max(g, 1);
        }
      }
    }

    // Each thread's root entry gets the sum of the inclusive times of the children of frame 0.
    for (int i=0; i<ext.length; i++) {
      final ProfileThread t = ext[i];
      long time = 0;
      for (int fi = tree.getFrameFirstChild(0); fi != -1; fi = tree.getFrameNextSibling(fi)) {
        time += getInclusiveTime(t, fi);
      }
      // Passing true asks for the thread's frame-0 entry to be created when it is missing, so the
      // total has a slot to land in.
      final int tfi = tree.findFrameIndex(t.id, 0, true);
      inclusiveTimes[tfi] = time;

      if (pg != null) {
        pg.setProgress(i, ext.length);
      }
    }

    final LongArray list = tree.threadFrameIndex;
    // Here j is the entry index and the high half of its key is the method row that the entry's
    // times are added to.
    for (int j=0,ssz=list.size(); j<ssz; j++) {
      final long key = list.get(j);
      if (key == 0 /* unused entry */)
        continue;

      int frame = KeyUtil.highInt(key);
      if (frame >= cpuMillis.length) {
        continue;
      }

      // An entry is counted only if looking it up again by its thread ordinal and method gives
      // back j itself. Mismatches are logged and skipped, so no entry adds time to a method other
      // than its own.
      final int tfi = tree.findFrameIndex(tree.getThreadCpuKindOrdinal((int)j), frame, false);
      if (tfi != (int)j) {
        Log.info("warning: TFI: " + j + " vs. " + tfi + "; frame=" + frame);
        continue;
      }

      boolean interesting = false;
      final long iv = inclusiveTimes[(int)j];
      if (iv > 0) { interesting = true; }

      // The division is per entry, so an entry of 1999 adds 1 and the remainders of different
      // threads are never summed.
      cpuMillis[frame] += (iv / 1000);

      if (tree.telemetryEnabled) {
        long sv = selfTimes[(int)j];
        if (sv > 0) { interesting = true; }
        // Sample counts are taken from self times and are only accumulated when the snapshot has
        // telemetry enabled.
        sampleCounts[frame] += sv;
      }

      // Frame 0 is never marked, and an entry with neither inclusive nor self time above 0 leaves
      // frameSet unchanged.
      if (interesting && frame != 0) frameSet.mark(frame);
    }
  }

  /**
   * Walks the entries in the given order. Each entry first raises its inclusive time to the child
   * total gathered so far and, when call records exist, to their summed time, then adds its
   * inclusive time to its parent entry's child total. A parent therefore sees only children that
   * come before it in the order. With ignoreMiscTime false, nothing happens when the config switch
   * is off and there are no records.
   */
  private void propagateChildTimes(final IntArrayValue order, boolean ignoreMiscTime, SettingsState filter) {
    final CallBuckets children = this.tree.jeeRecords;
    final boolean useChildren = !ignoreMiscTime && !children.isEmpty();

    if (!ignoreMiscTime) {
      if (!ConfigProperties.getBoolean("yk.correct.times.in.ui", true) && !useChildren) {
        return;
      }
    }

    final IntCounterMap jmm = useChildren ? tree.getCallerMap() : null;

    int bad = 0;

    for (int cc=0; cc<order.size(); cc++) {
      int parent = order.get(cc);

      final long iv = childTimes[parent], tv = inclusiveTimes[parent];
      if (tv < iv) { inclusiveTimes[parent] = iv; }

      if (useChildren) {
        final int node = tree.getThreadCpuKind(parent);
        // Methods flagged by the filter keep their plain inclusive time, and invalid method ids
        // are skipped.
        if (CallFrame.isValid(node) && (filter == null || !filter.isFlagged(tree,node))) {
          final int thread = tree.getThreadCpuKindOrdinal(parent);
          final ArrayList<TechnologyRef> dsl = children.getEntries(jmm.get(thread),node);
          if (dsl != null) {
            long arc = 0;
            for (final TechnologyRef xr : dsl) {
              arc += xr.count;
            }

            // The records' time, in microseconds, is multiplied by 1000 to match the raw time unit, so 3
            // give 3000.
            arc *= 1000;

            if (inclusiveTimes[parent] < arc) {
              inclusiveTimes[parent] = arc;
            }
          }
        }
      }

      final long key = tree.getThreadCpuTime(parent);
      final int frameCodePoint = KeyUtil.highInt(key);
      // An entry whose method is frame 0 is a root and has no parent entry to add to.
      if (frameCodePoint == 0) {
        continue;
      }
      final int parent2 = tree.getFrameParent(frameCodePoint);
      final int tfi = KeyUtil.lowInt(key);
      int parentTFI = tree.findFrameIndex(tfi, parent2, false);
      // Out-of-range or missing parents are logged and skipped. Because bad is tested before it is
      // incremented, values 0 through 10 continue and the twelfth bad entry (bad 11) stops the
      // pass.
      if (parentTFI < 0 || parentTFI >= childTimes.length || parent >= inclusiveTimes.length) {
        if (bad++ > 10) {
          Log.info("warning: correctParentChildTimes: giving up");
          break;
        }
        Log.info("warning: correctParentChildTimes: parentTFI=" + parentTFI + " tfi=" + parent + " len1=" + childTimes.length + " len2=" + inclusiveTimes.length);
        continue;
      }
      childTimes[parentTFI] += inclusiveTimes[parent];
    }
  }

  /**
   * zfl holds the zero-time marks plus the methods collected from the call records. local is the
   * filter's target set, or the allocation map when there is no filter, unioned with zfl. zf is a
   * marker built from local, and all three markers are released at the end.
   */
  private void subtractChildren(final IntArrayValue order, SettingsState filter) {
    EventRef local;
    if (filter != null) {
      local = tree.getMarker(filter.targetValues);
    } else {
      local = tree.getAllocationMap();
    }

    final EventRef zfl = tree.getMarker(FilterManager.getInstance().getZeroTimeMarks(tree));

    ProbeFactory.acquire(tree,zfl);
    final CallBuckets k0 = tree.jeeRecords;
    if (!k0.isEmpty()) {
      final EventRef k1 = k0.collectValues(tree);

      ProbeFactory.release(tree,k1);
      zfl.union(k1);
    }

    local.union(zfl);
    ProbeFactory.release(tree,local);

    final EventRef zf = tree.getMarker(local);
    ProbeFactory.acquire(getTree(),zf);
    for (int cc=0; cc<order.size(); cc++) {
      final int ggd = order.get(cc);
      final int method = tree.getThreadCpuKind(ggd);

      final boolean mgf = zf.isMarked(method);
      if (mgf) {
        final int thread = tree.getThreadCpuKindOrdinal(ggd);
        final long time = inclusiveTimes[ggd];

        if (time > 0) {
          // subtract the time from every enclosing frame of the same thread
          int frame = method;
          // The first step hits the entry itself, so its own time drops to 0. With a child of 300
          // under a parent of 1000, the parent ends at 700 and the child at 0. Frame 0 is never
          // reduced.
          while (frame != 0) {
            final int tfi = tree.findFrameIndex(thread, frame, false);
            if (tfi != -1) {
              inclusiveTimes[tfi] -= time;

              if (inclusiveTimes[tfi] < 0) {
                Asserts.fail();
              }
            }
            frame = tree.getFrameParent(frame);
          }
        }
      }

      // chf is true when a filter exists and the method is outside its source values. Such
      // methods, and methods in local, get inclusive 0. Self time is kept only for methods in zfl
      // that chf does not hit.
      final boolean chf = filter != null && !filter.sourceValues.isMarked(method);
      if (chf || local.isMarked(method)) {
        inclusiveTimes[ggd] = 0;
        if (chf || !zfl.isSet(method)) {
          selfTimes[ggd] = 0;
        }
      }
    }

    tree.releaseMarker(local);
    tree.releaseMarker(zf);
    tree.releaseMarker(zfl);
  }

  // orders the frames by the visit order of their methods
  private IntArrayValue sortedFrames() {
    final IntArrayValue order = nonEmptyFrames();

    final int[] rro = new int[tree.getTableRowCount()];

    new IndexAssigner(this, tree, rro).visitAll();

    final int tdl = tree.threadFrameIndex.size();

    if (order1 == null || order1.length < tdl) {
      order1 = new int[Math.max(1024,(int)(tdl*1.1))];
    }

    final int[] lrro = order1;

    for (int mm=0; mm<tdl; mm++) {
      lrro[mm] = rro[tree.getThreadCpuKind(mm)];
    }

    ArrayUtil.sort(order.rawArray(), 0, order.size(), (x, y) ->
      Assertions.compare(lrro[x], lrro[y])
    );

    return order;
  }

  /**
   * Returns the highest non-empty entry index plus one, or 0 when there is none. With CPU stats
   * present and no loader info it only scans the entries; otherwise it creates each missing parent
   * entry, queues it and repeats on the new entries until a round creates none, so parent chains
   * are completed.
   */
  private int maxFrameDepth() {
    int depth = -1;
    IntArrayValue jsl = nonEmptyFrames();
    if (!tree.cpuStats.isEmpty() && !tree.hasLoaderInfo()) {
      for (int k=0; k<jsl.size(); k++) {
        final int y = jsl.get(k);
        depth = Math.max(depth, y);
      }
      return depth + 1;
    }

    // otherwise missing parent entries are created level by level
    while (!jsl.isEmpty()) {
      final IntArrayValue next = new IntArrayValue();
      for (int k=0; k<jsl.size(); k++) {
        int y = jsl.get(k);
        depth = Math.max(depth, y);
        final long key = tree.getThreadCpuTime(y);
        final int frameCodePoint = KeyUtil.highInt(key);
        if (frameCodePoint != 0) {
          final int tfi = KeyUtil.lowInt(key);
          final int parent = tree.getFrameParent(frameCodePoint);
          int parentTFI = tree.findFrameIndex(tfi, parent, false);
          if (parentTFI == -1) {
            parentTFI = tree.findFrameIndex(tfi, parent, true);
            if (parentTFI < 0) Asserts.fail();
            next.add(parentTFI);
          }
        }
      }
      // The list just processed is cleared after the swap, and next becomes the input for the
      // following round.
      final IntArrayValue done = jsl;
      jsl = next;
      done.clear();
    }

    return depth + 1;
  }

  /**
   * Collects the indices of thread-frame entries with a non-zero key, since a zero key marks an
   * unused slot.
   */
  private IntArrayValue nonEmptyFrames() {
    final IntArrayValue order = new IntArrayValue();
    final LongArray list = tree.threadFrameIndex;
    final int jk = list.size();
    for (int y=0; y<jk; y++) {
      if (list.get(y) == 0) {
        continue;
      }
      order.add(y);
    }
    return order;
  }

  /**
   * Returns 0 before compute has run and for rows beyond the arrays, which are sized by the table
   * row count at the last compute.
   */
  public long getSamples(final int metaFrameIndex) {
    if (sampleCounts == null) {
      return 0;
    }
    if (metaFrameIndex >= sampleCounts.length) {
      return 0;
    }
    return sampleCounts[metaFrameIndex];
  }

  public long getCpuTime(final int metaFrameIndex) {
    if (cpuMillis == null) {
      return 0;
    }
    if (metaFrameIndex >= cpuMillis.length) {
      return 0;
    }
    return cpuMillis[metaFrameIndex];
  }

  public SnapshotDatabase getTree() {
    return tree;
  }

  /**
   * Looks up the thread's entry for the method without creating it, so a thread with no entry for
   * the method gives 0.
   */
  public long getInclusiveTime(final ProfileThread t, final int method) {
    final int index = tree.findFrameIndex(t.id, method, false);
    if (index == -1) {
      return 0;
    }
    return inclusiveTimes[index];
  }

  public long getSelfTime(final ProfileThread t, final int method) {
    final int index = tree.findFrameIndex(t.id, method, false);
    if (index == -1) {
      return 0;
    }
    return selfTimes[index];
  }

  /**
   * Replaces frameSet with the marker returned by tree.getAllocationMap(), the same call compute
   * makes before marking.
   */
  public void reset() {
    frameSet = tree.getAllocationMap();
  }

  private final SnapshotDatabase tree;

  public SettingsState filter;

  /**
   * Both arrays are indexed by thread-frame entry and sized in compute. With telemetry on, self
   * times are also summed into sampleCounts.
   */
  private long[] inclusiveTimes, selfTimes;
  private int[] order1;
  /**
   * Indexed by method row; each value is the sum of its entries' inclusive times, each divided by
   * 1000.
   */
  private long[] cpuMillis;
  private long[] sampleCounts;

  /**
   * Per-entry sum of the inclusive times of child entries, filled during propagateChildTimes and
   * cleared before the filtered pass.
   */
  private long[] childTimes;

  public EventRef frameSet; /* frames with recorded time or samples */
}
