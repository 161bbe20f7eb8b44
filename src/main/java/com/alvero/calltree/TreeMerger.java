/*
 * Builds a new SnapshotDatabase that overlays the right snapshot's call tree onto a copy of the
 * left one. Left frames, code point ranges and method records keep their indices. Each right frame
 * is matched by method and code point extra count under its mapped parent, or added as a new
 * child, and leftToRightNodeMap is filled with right-to-merged frame indices. Frames marked in
 * either side's CPU config are marked in the merged config. Exception ranges are merged as
 * right-minus-left counts per class and frame pair, keeping only non-zero differences.
 */
package com.alvero.calltree;

import com.alvero.util.collections.CountingMap;
import com.alvero.util.collections.IntCounterMap;
import com.alvero.util.collections.LongIntMap;
import com.alvero.snapshot.BitIterator;
import com.alvero.snapshot.BitSetMarker;
import com.alvero.snapshot.CallFrame;
import com.alvero.snapshot.MethodProbe;
import com.alvero.snapshot.Range;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.database.MethodTimeCalculator;
import com.alvero.legend.ExceptionRange;
import com.alvero.util.CountedSource;


import java.util.ArrayList;
import java.util.HashMap;

public final class TreeMerger {
    public static SnapshotDatabase mergeTrees(
        SnapshotDatabase leftSnapshot,
        SnapshotDatabase rightSnapshot,
        IntCounterMap leftToRightNodeMap
    ) {
        if (leftSnapshot == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (rightSnapshot == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        if (leftToRightNodeMap == null) {
            throw new IllegalArgumentException("Parameter 3 must not be null");
        }
        SnapshotDatabase merged = new SnapshotDatabase();
        // A single thread record with id 1 covers everything; every merged exception range is
        // attached to thread 1.
        merged.setThreadRecord(1, merged.getOrAddStringId("<All threads>", true), 0, 1, 1, 0L, 0, 0L, 0L);
        // CPU frame marks are carried over only when both snapshots have a config.
        boolean includeCpuByFrame =
            leftSnapshot.hasConfig() && rightSnapshot.hasConfig();
        // Sized for every left frame plus every right frame and one more, which covers every
        // merged frame index.
        int totalNodes =
            leftSnapshot.getTableRowCount() + rightSnapshot.getTableRowCount() + 1;
        BitSetMarker leftMarkedNode =
            new BitSetMarker(BitSetMarker.newStandaloneIdentifier(), totalNodes);
        int leftCount = leftSnapshot.getTableRowCount();
        for (int n = 0; n < leftCount; n += 1) {
            // Copied index for index, so a left frame n is frame n in the merged tree. Later, left
            // marks and left exception ranges use their indices unchanged.
            merged.frames.setRow(
                n,
                leftSnapshot.getFrameParent(n),
                leftSnapshot.getFrameCodePoint(n),
                leftSnapshot.getFrameFirstChild(n),
                leftSnapshot.getFrameNextSibling(n)
            );
        }
        for (CountedSource entry : leftSnapshot.codePoints) {
            Range range = (Range) entry.take();
            Range mrange = merged.getRangeOf(entry.size());
            mrange.start = range.start;
            mrange.end = range.end;
        }
        if (includeCpuByFrame) {
            MethodTimeCalculator leftTimes = leftSnapshot.requireConfig();
            int n = leftSnapshot.threadFrameIndex.size();
            for (int i = 0; i < n; i += 1) {
                int j = leftSnapshot.getThreadCpuKind(i);
                int fl = j;
                // Left frames keep their indices, so the mark is set without translation.
                if (leftTimes.frameSet.isSet(fl)) {
                    leftMarkedNode.set(fl);
                }
            }
        }
        MethodProbe[] leftMethodNodes = leftSnapshot.getThreadRows();
        // Left method records keep their ids. Ids beyond the left method array, or with no method
        // there, are skipped.
        for (CountedSource entry : leftSnapshot.methods) {
            int id = entry.size();
            while (merged.methods.size() < id) {
                merged.ensureMethodCapacity();
            }
            if (id >= leftMethodNodes.length) {
                continue;
            }
            MethodProbe method = leftMethodNodes[id];
            if (method == null) {
                continue;
            }
            merged.setMethodRecord(
                id,
                merged.getOrAddStringId(method.getDeclaringClass().getName(), true),
                merged.getOrAddStringId(method.getMethodName(), true),
                merged.getOrAddStringId(method.getSignature().getName(), true),
                merged.getOrAddStringId(method.getPackageName().getName(), true),
                method.getReturnType() != null ? merged.getOrAddStringId(method.getReturnType(), true) : 0,
                method.getSourceFile() != null ? merged.getOrAddStringId(method.getSourceFile(), true) : 0
            );
        }
        // Reloaded so that getThreadRows below sees the copied method records.
        merged.reloadMethods();
        CountingMap<MethodProbe> mergeMap = new CountingMap<MethodProbe>();
        {
            MethodProbe[] values = merged.getThreadRows();
            for (int i = 0; i < values.length; i += 1) {
                MethodProbe node = values[i];
                if (node != null) {
                    mergeMap.put(node, i);
                }
            }
        }
        LongIntMap sourceMap = new LongIntMap();
        merged.exportMethodIds(sourceMap);
        int rightCount = rightSnapshot.getTableRowCount();
        // Starts at 1, so the right root is not added. A child's parent must already be in the map
        // when the child is processed, which relies on each right frame's parent having a smaller
        // index.
        for (int i = 1; i < rightCount; i += 1) {
            // A lookup result of 0 is taken to mean the method is not yet in the merged table.
            int j = mergeMap.get(rightSnapshot.getFrameMethod(i));
            if (j == 0) {
                // A method not yet known gets the next method id.
                j = merged.ensureMethodCapacity();
                MethodProbe method = rightSnapshot.getFrameMethod(i);
                mergeMap.put(method, j);
                merged.setMethodRecord(
                    j,
                    merged.getOrAddStringId(method.getDeclaringClass().getName(), true),
                    merged.getOrAddStringId(method.getMethodName(), true),
                    merged.getOrAddStringId(method.getSignature().getName(), true),
                    merged.getOrAddStringId(method.getPackageName().getName(), true),
                    method.getReturnType() != null ? merged.getOrAddStringId(method.getReturnType(), true) : 0,
                    method.getSourceFile() != null ? merged.getOrAddStringId(method.getSourceFile(), true) : 0
                );
            }
            int left = rightSnapshot.getFrameParent(i);
            int mLeft = leftToRightNodeMap.get(left);
            // The merged code point combines the method id with the extra count of the right
            // frame's code point. A child therefore matches only when both agree.
            int methodId = merged.internMethodId(sourceMap, j, rightSnapshot.getExtraCount(rightSnapshot.getFrameCodePoint(i)));
            int selected = TreeMerger.findOrAddChild(merged, mLeft, methodId);
            leftToRightNodeMap.put(i, selected);
        }
        // Reloaded again because the loop may have added method records.
        merged.reloadMethods();
        if (includeCpuByFrame) {
            MethodTimeCalculator rightTimes = rightSnapshot.requireConfig();
            int n = rightSnapshot.threadFrameIndex.size();
            for (int i = 0; i < n; i += 1) {
                int j = rightSnapshot.getThreadCpuKind(i);
                // Right frame indices are translated into merged indices before marking.
                int k = leftToRightNodeMap.get(j);
                if (rightTimes.frameSet.isSet(j)) {
                    leftMarkedNode.set(k);
                }
            }
        }
        // Telemetry is kept only if both sides have it, which controls whether updateThreadBar
        // shows the invocation count column.
        merged.telemetryEnabled = leftSnapshot.telemetryEnabled && rightSnapshot.telemetryEnabled;
        MethodTimeCalculator times = new MethodTimeCalculator(merged);
        // The new calculator replaces the config, and the collected marks from both sides are
        // copied into it.
        times.reset();
        merged.setConfig(times);
        {
            BitIterator i = leftMarkedNode.iterator();
            while (i.advance()) {
                int j = i.getCurrent();
                times.frameSet.set(j);
            }
        }
        // Left ranges subtract and right ranges add. A key with count 5 on the left and 8 on the
        // right ends with count 3, leftTotal 5 and rightTotal 8.
        HashMap<MergeKey, MergedEntry> mergedMap = new HashMap<MergeKey, MergedEntry>();
        for (ExceptionRange r : leftSnapshot.getHeapInfo().getRanges()) {
            MergeKey key = new MergeKey(r.exceptionClass, r.throwFrame.getIndex(), r.catchFrame.getIndex());
            MergedEntry m = mergedMap.get(key);
            if (m == null) {
                m = new MergedEntry(merged.getProfileThread(1), r.throwFrame, r.catchFrame, r.exceptionClass);
                mergedMap.put(key, m);
            }
            m.count -= r.count;
            m.leftTotal += r.count;
        }
        for (ExceptionRange r : rightSnapshot.getHeapInfo().getRanges()) {
            // Right frame indices are translated first, so a right range lands on the same key as
            // the left range at the matched frames.
            MergeKey key =
                new MergeKey(
                    r.exceptionClass,
                    leftToRightNodeMap.get(r.throwFrame.getIndex()),
                    leftToRightNodeMap.get(r.catchFrame.getIndex())
                );
            MergedEntry m = mergedMap.get(key);
            if (m == null) {
                m =
                    new MergedEntry(
                        merged.getProfileThread(1),
                        new CallFrame(leftToRightNodeMap.get(r.throwFrame.getIndex())),
                        new CallFrame(leftToRightNodeMap.get(r.catchFrame.getIndex())),
                        r.exceptionClass
                    );
                mergedMap.put(key, m);
            }
            m.count += r.count;
            m.rightTotal += r.count;
        }
        ArrayList<ExceptionRange> nonNull = new ArrayList<ExceptionRange>();
        for (ExceptionRange r : mergedMap.values()) {
            // Ranges whose counts cancel are dropped even when their per-side totals are non-zero,
            // as when both sides have 5.
            if (r.count != 0) {
                nonNull.add(r);
            }
        }
        merged.getHeapInfo().setRanges(nonNull);
        if (merged == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return merged;
    }

    // Returns the child of parent with the given code point, appending a new child if there is none.
    public static int findOrAddChild(SnapshotDatabase merged, int parent, int methodId) {
        int child = merged.getFrameFirstChild(parent);
        // No children yet: the new frame becomes the first child.
        if (child == -1) {
            child = merged.ensureFrameCapacity();
            merged.setFirstChild(parent, child);
            merged.setFrameParent(child, parent);
            merged.setCodePoint(child, methodId);
            return child;
        } else {
            while (true) {
                // Scans the sibling list linearly for a matching code point.
                if (merged.getFrameCodePoint(child) == methodId) {
                    return child;
                }
                int next = merged.getFrameNextSibling(child);
                if (next == -1) {
                    // No match: the new frame is appended after the last sibling, which keeps
                    // existing child order and indices unchanged.
                    int added = merged.ensureFrameCapacity();
                    merged.setNextSibling(child, added);
                    merged.setFrameParent(added, parent);
                    merged.setCodePoint(added, methodId);
                    return added;
                }
                child = next;
            }
        }
    }
}
