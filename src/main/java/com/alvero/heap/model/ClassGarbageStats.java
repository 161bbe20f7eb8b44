/*
 * Statistics are built from two sources in turn. The first is the collected-object rows in
 * sd.allocInfos: each CountedSource's size() is a thread-frame index, which getThreadCpuKind maps
 * to a frame, and take() yields an AllocInfo. The second is the live objects of the loaded heap
 * snapshot, each carrying its allocator frame. Rows whose frame is a class frame are tied by
 * classOfFrame to a heap class, and some methods then move them to the parent frame. The same
 * event, caller, age and class filters recur across methods, and totals are rolled up through
 * getFrameParent until -1. Output maps and arrays are only added to, never cleared.
 */
package com.alvero.heap.model;

import com.alvero.deobfuscator.ClassName;
import com.alvero.util.collections.CountingMap;
import com.alvero.util.collections.IntCounterMap;
import com.alvero.util.collections.IntLongMap;
import com.alvero.util.collections.IntMap;
import com.alvero.util.collections.ObjectLongMap;
import com.alvero.snapshot.EventRef;
import com.alvero.snapshot.AllocInfo;
import com.alvero.snapshot.MethodProbe;
import com.alvero.snapshot.ProfileThread;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.util.Asserts;
import com.alvero.util.CountedSource;
import com.alvero.util.Log;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Aggregates the GC'ed-object records (AllocInfo rows by thread-frame index) from sd.allocInfos and, separately, existing heap objects by
 * class, frame or age range.
 */
public final class ClassGarbageStats {
    
    /**
     * Computes once whether any row's frame resolves to a heap class. The answer is cached in
     * sd.class2GarbageFlag, and later calls return that cached Boolean without rescanning.
     */
    public static boolean hasClass2Garbage(@NotNull SnapshotDatabase sd) {
        if (sd.class2GarbageFlag != null)
            return sd.class2GarbageFlag;

        for (CountedSource cc : sd.allocInfos) {
            int tfi = sd.getThreadCpuKind(cc.size());
            // Frame 0 means the row has no frame, so it cannot name a class.
            if (tfi != 0 && classOfFrame(sd, tfi) != null) {
                sd.class2GarbageFlag = true;
                return true;
            }
        }
        sd.class2GarbageFlag = false;
        return false;
    }

    /**
     * Fills counts and sizes with the instances and bytes of collected objects, keyed by the class
     * of their class frame. Fills objectCounts and objectSizes with the number and shallow size of
     * live objects, keyed by each object's own class. A null filter argument disables that filter.
     */
    public static void fillClass2Garbage(@NotNull SnapshotDatabase sd, @Nullable ProfileThread callerPt, @Nullable EventRef eventRef, @Nullable AgeRange age, ObjectLongMap<ClassName> counts, ObjectLongMap<ClassName> sizes, CountingMap<ClassName> objectCounts, ObjectLongMap<ClassName> objectSizes) {
        // Returning here also skips the heap scan below, so the live-object maps stay untouched
        // too.
        if (!hasClass2Garbage(sd))
            return;

        // Fetched only when a caller filter is given. It is looked up by thread-frame ordinal, and
        // the result is compared with the caller thread's id.
        IntCounterMap caller2GarbagePti = callerPt == null ? null : sd.getCallerMap();

        for (CountedSource cc : sd.allocInfos) {
            int tfi = cc.size();
            AllocInfo gc = (AllocInfo) cc.take();

            int frame = sd.getThreadCpuKind(tfi);
            if (frame == 0) {
                Log.info("fillClass2Garbage: frame=0 tfi=" + tfi);
                continue;
            }


            // Unlike accumulateFrame, the frame is not moved to its parent first, so the event
            // mark is tested on the class frame itself.
            if (eventRef != null && !eventRef.isMarked(frame))
                continue;

            if (callerPt != null && callerPt.id != caller2GarbagePti.get(sd.getThreadCpuKindOrdinal(tfi)))
                continue;

            // The average age is allocations divided by instances, with max guarding against zero
            // instances. For example, 300 allocations over 3 instances gives forAge(100), and 50
            // allocations over 0 instances gives forAge(50).
            if (age != null && AgeRange.forAge(gc.allocations/Math.max(gc.instances, 1)) != age)
                continue;


            long count = gc.instances;
            long size = gc.bytes;

            ClassName k = classOfFrame(sd, frame);
            if (k == null) {
                Log.info("fillClass2Garbage: no class tfi=" + tfi + " frame=" + frame + " count=" + count + " size=" + size);
                continue;
            }

            counts.add(k, count);
            sizes.add(k, size);
        }


        HeapSnapshot heapSnapshot = sd.requireLoaderInfo();
        SnapshotObject objects = heapSnapshot.getAllObjects();
        int size = objects.size();

        // Index 0 is never visited. Objects without a recorded allocator frame are skipped.
        for (int oi = 1; oi < size; oi++) {
            if (!heapSnapshot.hasAllocatorFrame(oi))
                continue;

            if (eventRef != null && !eventRef.isMarked(heapSnapshot.getAllocatorFrame(oi)))
                continue;

            // For live objects the thread comes from getClassRef of the allocator trn, not from
            // the caller map.
            if (callerPt != null && callerPt.id != sd.getClassRef(heapSnapshot.getAllocatorTrn(oi)).id)
                continue;

            if (age != null && heapSnapshot.getAgeBucket(oi) != age)
                continue;

            long size1 = heapSnapshot.getShallowSize(oi);

            ClassDescriptor ci = heapSnapshot.getClassOfObject(oi);

            ClassName key = ci.getNode().getName();

            objectCounts.add(key, 1);
            objectSizes.add(key, size1);
        }
    }

    /**
     * Sums, per frame, the allocations (into ages), the instances (into counts) and, when sizes is
     * given, the bytes of collected-object rows. A row whose frame is a class frame is credited to
     * its parent frame. With frameKeyFltr set, rows of any other class are dropped, including rows
     * with no class. Values are not rolled up to ancestors here.
     */
    private static void accumulateFrame(@NotNull SnapshotDatabase sd, @Nullable ProfileThread callerPt, @Nullable EventRef eventRef, @Nullable ClassName frameKeyFltr, @NotNull IntLongMap ages, @NotNull IntLongMap counts, @Nullable IntLongMap sizes) {
        IntCounterMap caller2GarbagePti = callerPt == null ? null : sd.getCallerMap();

        for (CountedSource cc : sd.allocInfos) {
            int tfi = cc.size();
            AllocInfo gc = (AllocInfo) cc.take();

            int frame1 = sd.getThreadCpuKind(tfi);
            if (frame1 == 0) {
                Log.info("fillClass2Garbage: frame=0 tfi=" + tfi);
                continue;
            }

            ClassName frameKey = classOfFrame(sd, frame1);
            if (frameKeyFltr != null && !frameKeyFltr.equals(frameKey))
                continue;

            if (frameKey != null) {
                // A class frame must have a parent. A negative parent fails the assertion.
                frame1 = sd.getFrameParent(frame1);
                if (frame1 < 0)
                    Asserts.fail();
            }

            // The event and caller filters run after the move to the parent, so they test the
            // parent frame.
            if (eventRef != null && !eventRef.isMarked(frame1))
                continue;

            if (callerPt != null && callerPt.id != caller2GarbagePti.get(sd.getThreadCpuKindOrdinal(tfi)))
                continue;

            ages.add(frame1, gc.allocations);
            counts.add(frame1, gc.instances);

            if (sizes != null)
                sizes.add(frame1, gc.bytes);
        }
    }

    /**
     * @noinspection SameParameterValue
     */
    public static void fillFrameStats(@NotNull SnapshotDatabase sd, @Nullable ClassName key, @Nullable ProfileThread callerPt, @Nullable EventRef eventRef, ObjectLongMap<AgeRange> counts, ObjectLongMap<AgeRange> sizes, CountingMap<AgeRange> objCountAttachedMap, ObjectLongMap<AgeRange> objSizeAttachedMap) {
        // accumulateFrame takes ages before counts, so countMap receives summed allocations and
        // ageMap receives instance counts. The lambda below reads them in that sense.
        IntLongMap countMap = new IntLongMap();
        IntLongMap ageMap = new IntLongMap();
        IntLongMap sizeMap = new IntLongMap();

        accumulateFrame(sd, callerPt, eventRef, key, countMap, ageMap, sizeMap);

        // For each frame, the average age is allocations over instances. For example, 600
        // allocations over 4 instances adds 4 objects to forAge(150). Frames with zero instances
        // add nothing.
        countMap.forEachEntry((frame, ageSum) -> {
            long count = ageMap.get(frame);
            if (count != 0) {
                AgeRange age = AgeRange.forAge(ageSum/count);
                counts.add(age, count);
                sizes.add(age, sizeMap.get(frame));
            }
            return true;
        });


        {
            HeapSnapshot heapSnapshot = sd.requireLoaderInfo();
            SnapshotObject objects = heapSnapshot.getAllObjects();
            int size1 = objects.size();

            // Live objects are bucketed by their own getAllocationAgeOf value, not by a per-frame
            // average.
            for (int objIndex = 1; objIndex < size1; objIndex++) {
                if (!heapSnapshot.hasAllocatorFrame(objIndex)) continue;
                int objFrame = heapSnapshot.getAllocatorFrame(objIndex);

                if (eventRef != null && !eventRef.isMarked(objFrame))continue;

                if (callerPt != null && callerPt.id != sd.getClassRef(heapSnapshot.getAllocatorTrn(objIndex)).id)
                    continue;

                if (key != null) {
                    ClassDescriptor ci = heapSnapshot.getClassOfObject(objIndex);
                    if (ci == null)
                        Asserts.fail();

                    if (!key.equals(ci.getNode().getName()))
                        continue;
                }


                long size = heapSnapshot.getShallowSize(objIndex);
                long age = heapSnapshot.getAllocationAgeOf(objIndex);
                AgeRange range = AgeRange.forAge(age);

                objCountAttachedMap.add(range, 1);
                objSizeAttachedMap.add(range, size);
            }
        }
    }

    /**
     * @noinspection SameParameterValue
     */
    public static void accumulateSizes(@NotNull SnapshotDatabase sd, @Nullable ClassName key, @Nullable AgeRange age, long[] counts, long[] sizes, long[] attachedCounts, long[] attachedSizes, @Nullable IntMap<IntLongMap> countsByPt, @Nullable IntMap<IntLongMap> sizesByPt, @Nullable IntMap<IntLongMap> attachedCountsByPt, @Nullable IntMap<IntLongMap> attachedSizesByPt) {
        IntLongMap countMap;
        IntLongMap ageMap;

        // Passing countsByPt turns on per-thread output. Those maps receive the same rolled-up
        // sums as the arrays, keyed by the thread id from the caller map. An age filter combined
        // with per-thread output fails the assertion.
        boolean perClass = countsByPt != null;
        if (age != null) {
            if (perClass)
                Asserts.fail();

            countMap = new IntLongMap();
            ageMap = new IntLongMap();

            // With an age filter, per-frame averages are first computed over all rows of the
            // matching class, with no event or caller filter. The loop below then uses them to
            // keep or drop each row.
            accumulateFrame(sd, null, null, key, ageMap, countMap, null);
        } else {
            countMap  = null;
            ageMap = null;
        }

        int size;
        {
            // The arrays are indexed by frame, so they must be long enough for every frame index
            // reached while walking to the root.
            size = sd.getTableRowCount();

            IntCounterMap caller2GarbagePti = perClass ? sd.getCallerMap() : null;

            for (CountedSource cc : sd.allocInfos) {
                int tfi = cc.size();
                AllocInfo gc = (AllocInfo) cc.take();
                int frame = sd.getThreadCpuKind(tfi);
                if (frame == 0)
                    continue;

                ClassName frameKey = classOfFrame(sd, frame);
                if (key != null && !key.equals(frameKey))
                    continue;

                if (frameKey != null) {
                    frame = sd.getFrameParent(frame);
                    if (frame < 0)
                        Asserts.fail();
                }

                if (age != null) {
                    long count = countMap.get(frame);
                    // A row is kept only when its frame's average age falls in the requested
                    // range. For example, ageMap 90 and countMap 3 give forAge(30).
                    if (count == 0 || age != AgeRange.forAge(ageMap.get(frame)/count))
                        continue;
                }

                long totalCount = gc.instances;
                long totalSize = gc.bytes;

                // -1 is the thread key when per-thread output is off. The per-thread maps are not
                // written in that case.
                int pti = -1;
                if (perClass)
                    pti = caller2GarbagePti.get(sd.getThreadCpuKindOrdinal(tfi));

                IntLongMap rcounts = obtainCounter(countsByPt, pti, size);
                IntLongMap rsizes = obtainCounter(sizesByPt, pti, size);

                // Walks from the frame up through getFrameParent until -1, adding the row to every
                // ancestor. Each array entry thus becomes an inclusive total for that call
                // subtree.
                while (frame != -1) {
                    if (perClass) {
                        rcounts.add(frame, totalCount);
                        rsizes.add(frame, totalSize);
                    }

                    counts[frame] += totalCount;
                    sizes[frame] += totalSize;

                    frame = sd.getFrameParent(frame);
                }
            }
        }


        HeapSnapshot heapSnapshot = sd.requireLoaderInfo();
        SnapshotObject objects = heapSnapshot.getAllObjects();
        int size1 = objects.size();

        // Live objects are filtered here by class and age bucket only. No event or caller filter
        // applies.
        for (int objIndex = 1; objIndex < size1; objIndex++) {
            if (!heapSnapshot.hasAllocatorFrame(objIndex)) continue;

            if (key != null) {
                ClassDescriptor ci = heapSnapshot.getClassOfObject(objIndex);
                ClassName holderKey = ci.getNode().getName();
                if (!key.equals(holderKey))
                    continue;
            }


            if (age != null && age != heapSnapshot.getAgeBucket(objIndex))
                continue;

            long objectSize = heapSnapshot.getShallowSize(objIndex);

            // The allocator's thread id is looked up even when per-thread maps are absent.
            int pti = sd.getClassRef(heapSnapshot.getAllocatorTrn(objIndex)).id;
            IntLongMap rattachedCounts = obtainCounter(attachedCountsByPt, pti, size);
            IntLongMap rattachedSizes = obtainCounter(attachedSizesByPt, pti, size);

            int frame = heapSnapshot.getAllocatorFrame(objIndex);

            // The same inclusive roll-up applies to live objects: every ancestor frame gains one
            // object and its shallow size.
            while (frame != -1) {
                attachedCounts[frame]++;
                attachedSizes[frame] += objectSize;

                if (perClass) {
                    rattachedCounts.add(frame, 1);
                    rattachedSizes.add(frame, objectSize);
                }

                frame = sd.getFrameParent(frame);
            }
        }
    }

    /**
     * @noinspection SameParameterValue
     */
    public static void markFilteredObjects(@NotNull SnapshotDatabase sd, @Nullable ClassName key, @Nullable ProfileThread callerPt, @Nullable EventRef eventRef, @Nullable AgeRange age, SnapshotObject set) {
        // Sets, in set, the index of every live object with an allocator frame that passes all
        // non-null filters. Bits already set stay as they are.
        HeapSnapshot heapSnapshot = sd.requireLoaderInfo();
        SnapshotObject objects = heapSnapshot.getAllObjects();
        int size = objects.size();

      for (int objIndex = 1; objIndex < size; objIndex++) {
            if (!heapSnapshot.hasAllocatorFrame(objIndex)) continue;

            if (key != null) {
                ClassDescriptor ci = heapSnapshot.getClassOfObject(objIndex);

                ClassName holderKey = ci.getNode().getName();
                if (!key.equals(holderKey))
                    continue;
            }


            if (age != null) {
                AgeRange age0 = heapSnapshot.getAgeBucket(objIndex);
                if (age0 != age)
                    continue;
            }

            if (eventRef != null && !eventRef.isMarked(heapSnapshot.getAllocatorFrame(objIndex)))
                continue;

            if (callerPt != null && callerPt.id != sd.getClassRef(heapSnapshot.getAllocatorTrn(objIndex)).id)
                continue;

            set.add(objIndex);
        }
    }

    @Nullable
    private static IntLongMap obtainCounter(@Nullable IntMap<IntLongMap> countArrays, int pti, int size) {
        if (countArrays == null)
            return null;
        // An empty map is created and stored on the first use of a thread id, so later calls with
        // that id share it.
        IntLongMap res = countArrays.get(pti);
        if (res == null)
            countArrays.put(pti, res = new IntLongMap());
        return res;
    }

    /**
     * The heap class named by a class frame, the pseudo-frame (not callable) that stands for the
     * allocated class. Null when the frame has no probe, is a method frame, or names a class the
     * heap does not hold.
     */
    private static ClassName classOfFrame(@NotNull SnapshotDatabase sd, int frame) {
        MethodProbe mci = sd.getMethodOrNull(frame);

        if (mci == null || mci.isCallable())
            return null;

        HeapSnapshot heap = sd.requireLoaderInfo();
        int classId = heap.findClassId(mci.getClassName().getName());
        return classId == 0 ? null : heap.getClass(classId).getNode().getName();
    }
}
