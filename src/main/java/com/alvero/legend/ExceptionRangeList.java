/*
 * Holds the exception ranges of a snapshot and answers lookups and counts by thread and exception
 * class, where null stands for any. reload or setRanges refills the list and clears both the
 * per-key range lists and the count caches. findRangesByKey lazily caches the ranges that match a
 * (thread, class) key, and getCount builds on it a per-key map of counts by throw frame. The count
 * caches are also dropped whenever FilterManager's revision changes, because hidden-range
 * decisions depend on the current filter marks; the per-key range lists last until the next reload
 * or setRanges.
 */
package com.alvero.legend;


import com.alvero.util.collections.IntLongMap;
import com.alvero.heap.model.ClassName;
import com.alvero.snapshot.CallFrame;
import com.alvero.snapshot.EventRef;
import com.alvero.snapshot.ProfileThread;
import com.alvero.snapshot.RowStats;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.ui.FilterManager;
import com.alvero.util.CountedSource;
import com.alvero.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public final class ExceptionRangeList
{
    /**
     * Source list: every cache below is derived from it and is cleared whenever it is replaced.
     */
    private final ArrayList<ExceptionRange> ranges = new ArrayList();
    private final HashMap<RangeKey, ArrayList<ExceptionRange>> rangesByKey = new HashMap();
    /**
     * Counts by throw-frame index for each key, in one map for queries that skip hidden ranges and
     * one for queries over all ranges.
     */
    private final HashMap<RangeKey, IntLongMap> countsFiltered = new HashMap();
    private final HashMap<RangeKey, IntLongMap> countsAll = new HashMap();
    /**
     * Sum of the weights of all ranges, which ThrowCountMeasure.getLimit reports as the column
     * total.
     */
    private long totalCount;
    private final SnapshotDatabase snapshot;
    /**
     * FilterManager revision that the count caches were built for; it starts at 0.
     */
    private int lastRevision;

    public ExceptionRangeList(SnapshotDatabase pSnapshot) {
        this.snapshot = pSnapshot;
    }

    public void reload() {
        SnapshotDatabase s = this.snapshot;
        ranges.clear();
        rangesByKey.clear();
        clearCaches();
        this.totalCount = 0L;
        
        // Frame indexes must be below this row count; entries that point past it are logged and
        // dropped.
        int frameCount = s.getTableRowCount();
        for (CountedSource entry : s.exceptions)
        {
            // The row fields are reused here: start row holds the thread, end row the throw frame,
            // start depth the catch frame and end depth the string id of the class name.
            RowStats rs = (RowStats) entry.take();
            int thatThread = rs.startRow;
            int throwFrame = rs.endRow;
            int catchFrame = rs.startDepth;
            int exceptionClassName = rs.endDepth;
            long weightSum = rs.weight;
            // A zero throw frame drops the entry without logging, unlike the checks below.
            if (throwFrame == 0)
            {
                continue;
            }

            if (throwFrame >= frameCount)
            {
                Log.info("throwFrame = " + throwFrame + " frameCount = " + frameCount);
                continue;
            }
            if (catchFrame >= frameCount)
            {
                Log.info("catchFrame = " + catchFrame + " frameCount = " + frameCount);
                continue;
            }

            // Entries with no class id, or with an id that resolves to no string, are dropped, so
            // every range built by reload has a non-null class.
            if (exceptionClassName == 0)
            {
                Log.info("exceptionClassName 0");
                continue;
            }
            String exceptionClass = s.getStringById(exceptionClassName);
            if (exceptionClass == null)
            {
                Log.info("exceptionClassName is null for " + exceptionClassName);
                continue;
            }
            ranges.add(new ExceptionRange(
                s.getProfileThread(thatThread),
                new CallFrame(throwFrame),
                new CallFrame(catchFrame),
                new com.alvero.deobfuscator.ClassName(s, exceptionClass),
                weightSum));
            this.totalCount += weightSum;
        }
    }

    private void clearCaches() {
        countsFiltered.clear();
        countsAll.clear();
    }

    /**
     * @return a list of never null
     */
    public ArrayList<ExceptionRange> getRanges() {
        return ranges;
    }

    /**
     * @param thread maybe null
     * @param exceptionClass maybe null
     * @return a list of never null
     */
    public ArrayList<ExceptionRange> findRanges(ProfileThread thread, ClassName exceptionClass,
      boolean excludeFiltered)
    {
        ArrayList<ExceptionRange> rangesByClassAndThread = findRangesByKey(thread, exceptionClass);
        // Without filtering, the cached list itself is returned, so modifying it would change the
        // cache; with filtering, a new list is built on every call.
        if (!excludeFiltered) {
            return rangesByClassAndThread;
        }
        ArrayList<ExceptionRange> result = new ArrayList();
        for (ExceptionRange range : rangesByClassAndThread) {
            if (isHiddenRange(range)) {
                continue;
            }
            result.add(range);
        }
        return result;
    }

    public long getCount(
        ProfileThread thread, ClassName exceptionClass, boolean excludeFiltered, int index)
    {
        RangeKey key = new RangeKey(thread, exceptionClass);

        // Any filter change makes every cached count stale, so both maps are emptied before the
        // lookup.
        int revision = FilterManager.getInstance().getRevision();
        if (revision != lastRevision) {
            clearCaches();
            lastRevision = revision;
        }

        HashMap<RangeKey, IntLongMap> counts = excludeFiltered ? countsFiltered : countsAll;
        IntLongMap result = counts.get(key);
        if (result == null) {
            result = new IntLongMap();
            counts.put(key, result);

            for (ExceptionRange range : findRangesByKey(thread, exceptionClass)) {
                if (excludeFiltered && isHiddenRange(range)) {
                    continue;
                }
                // Each range adds its weight under its throw-frame index and under index 0, so
                // index 0 holds the key's total; e.g. weight 3 at frame 5 and weight 2 at frame 9
                // give {5:3, 9:2, 0:5}.
                result.add(range.throwFrame.getIndex(), range.count);
                result.add(0, range.count);
            }
        }

        return result.get(index);
    }

    /**
     *
     * @param thread maybe null
     * @param exceptionClass maybe null
     * @return a list of never null
     */
    private ArrayList<ExceptionRange> findRangesByKey(
        ProfileThread thread, ClassName exceptionClass)
    {
        RangeKey key = new RangeKey(thread, exceptionClass);
        ArrayList<ExceptionRange> result = rangesByKey.get(key);

        if (result == null) {
            result = new ArrayList<>();
            rangesByKey.put(key, result);

            for (ExceptionRange range : getRanges()) {
                // A null thread or null class matches every range on that side, so (null, null)
                // yields all ranges.
                if (thread != null &&
                    !range.getThread().equals(thread))
                {
                    continue;
                }
                // equals is called on the argument, so a range whose class is null matches only
                // when exceptionClass itself is null.
                if (exceptionClass != null &&
                    !exceptionClass.equals(range.exceptionClass))
                {
                    continue;
                }
                result.add(range);
            }
        }

        return result;
    }

    private boolean isHiddenRange(ExceptionRange range) {
        int startDepth = snapshot.getFrameDepth(range.throwFrame.getIndex());
        int endDepth = snapshot.getFrameDepth(range.catchFrame.getIndex());
        // A frame at depth 0 is never treated as hidden.
        if (startDepth == 0 || endDepth == 0) {
            return false;
        }
        EventRef filteredMarks = FilterManager.getInstance().getFilterMarks(snapshot);
        // A range is hidden only when both its throw depth and its catch depth are marked by the
        // current filter.
        return filteredMarks.isMarked(startDepth) && filteredMarks.isMarked(endDepth);
    }


    /**
     * Distinct values; a null exception class becomes a single null element.
     */
    public static HashSet<ClassName> classesOf(ArrayList<ExceptionRange> ranges) {
        HashSet<ClassName> result = new HashSet<>();
        for (ExceptionRange range : ranges) {
            result.add(range.exceptionClass);
        }
        return result;
    }

    public static HashSet<ProfileThread> threadsOf(ArrayList<ExceptionRange> ranges) {
        HashSet<ProfileThread> result = new HashSet();
        for (ExceptionRange range : ranges) {
            // getThread never returns null, so the set holds no null element.
            result.add(range.getThread());
        }
        return result;
    }

    /**
     * @param ranges not null
     */
    public void setRanges(ArrayList<ExceptionRange> ranges) {
        // The elements are copied into the existing list, so later changes to the argument list do
        // not reach this one; rangesByKey is cleared so that lookups are rebuilt.
        this.ranges.clear();
        rangesByKey.clear();
        clearCaches();
        this.totalCount = 0L;
        for (ExceptionRange range : ranges) {
            this.ranges.add(range);
            this.totalCount += range.count;
        }
    }

    public long getTotalCount() {
        return totalCount;
    }
}
