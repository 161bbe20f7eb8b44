/*
 * Finds heap data stored in wider integer types than its values need, and builds report chunks
 * grouped by owner. The constructor runs fixed passes in order. A class scan picks narrowable
 * primitive fields, and an instance scan types each reference slot's arrays. A cheap bound prunes
 * both, then the needed objects are read in data-position order to get value ranges. Real byte
 * savings prune again, and the remaining primitive arrays are grouped by class. The IntMaps
 * elements, fields and sizes carry state between the passes, and getChunks returns the built
 * results.
 */
package com.alvero.inspections;

import com.alvero.util.collections.IntCounterMap;
import com.alvero.util.collections.IntMap;
import com.alvero.util.collections.IntObjectVisitor;
import com.alvero.util.collections.IntSet;
import gnu.trove.iterator.TIntIterator;
import com.alvero.heap.model.ClassDescriptor;
import com.alvero.heap.model.EnumMarker;
import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.JavaTypes;
import com.alvero.heap.model.SnapshotObject;
import com.alvero.ui.FilterManager;
import com.alvero.ui.ProgressCounter;
import com.alvero.ui.ProgressRange;
import com.alvero.ui.ProgressTracker;
import com.alvero.deadlock.Formats;
import com.alvero.util.Asserts;
import com.alvero.util.Assertions;
import com.alvero.util.MutableLong;

import java.util.ArrayList;
import java.util.Arrays;

final class ArrayPackingAnalyzer implements ChunkProvider {

    private static final long UNSIGNED_MAX = -1L;
    private static final long UNSIGNED_MIN = 0L;

    /**
     * Minimum number of bytes a finding must save; it is compared with count times width
     * difference in meetsThreshold, and with totalSum results in the exact pass.
     */
    private final int threshold;
    /**
     * Built once at the end of the constructor and returned by getChunks.
     */
    private final ChunkEntry[] results;

    /**
     * All analysis happens here, over several passes of filterSet. includeOptimized skips classes
     * the FilterManager filters during the field scan. showOptimizedOnly keeps arrays held by
     * filtered classes out of the standalone result.
     */
    public ArrayPackingAnalyzer(SnapshotObject filterSet, int threshold, boolean includeOptimized, boolean showOptimizedOnly) {
        this.threshold = threshold;
        HeapSnapshot snapshot = filterSet.getSnapshot();
        int[] roots = snapshot.getRootIds();
        FilterManager manager = FilterManager.getInstance();
        // elements maps a class id to per-field stats for its narrowable primitive fields; fields
        // maps a class id to a SlotTracker for its reference slots.
        IntMap elements = new IntMap<ElementStatsArray>();
        IntMap fields = new IntMap<SlotTracker>();
        for (int root : roots) {
            ClassDescriptor descriptor = snapshot.getClass(root);
            // A class is skipped only when includeOptimized is set and its name is filtered;
            // classes whose annotations are an EnumMarker are skipped as well.
            if (!includeOptimized || !manager.isMethodFiltered(descriptor.getName())) {
                if (!(descriptor.getAnnotations() instanceof EnumMarker)) {
                    int charCount = descriptor.getPrimitiveFieldCount();
                    if (charCount != 0) {
                        ElementStatsArray array = null;
                        // The stats array is created at the first narrowable field, so classes
                        // without one get no entry; its length is the full primitive field count,
                        // so index t stays the field position.
                        for (int t = 0; t < charCount; ++t) {
                            char charAt = descriptor.getFieldType(t);
                            if (!isUnpackableType(charAt)) {
                                if (array == null) {
                                    array = new ElementStatsArray(descriptor.getPrimitiveFieldCount());
                                    elements.put(root, array);
                                }
                                array.setElement(t, charAt);
                            }
                        }
                    }
                }
            }
        }
        // Created only when showOptimizedOnly is set; a null value later means no arrays are
        // excluded.
        SnapshotObject skippedArrays = showOptimizedOnly ? snapshot.newObjectSet() : null;
        ProgressTracker current = ProgressTracker.getCurrent();
        IntCounterMap instanceCounts = new IntCounterMap(roots.length, 1.0f);
        current.pushRange(1, 5);
        try {
            ProgressCounter createCounter = current.createCounter(filterSet);
            while (createCounter.advance()) {
                int i = createCounter.getValue();
                // Arrays, class objects and strings are not instances whose fields are scanned
                // here.
                if (snapshot.isArrayObject(i)) {
                    continue;
                }
                if (snapshot.isClassObject(i)) {
                    continue;
                }
                if (snapshot.isString(i)) {
                    continue;
                }
                // The getDominator result is the key for instance counts and trackers, and it must
                // match the class ids in roots, which later passes use to look these up.
                int classId = snapshot.getDominator(i);
                instanceCounts.add(classId, 1);
                ClassDescriptor classDescriptor = snapshot.getClass(classId);
                if (classDescriptor.getReferenceFieldCount() == 0) {
                    continue;
                }
                SlotTracker slotTracker = (SlotTracker) fields.get(classId);
                if (slotTracker == null) {
                    slotTracker = new SlotTracker(classDescriptor.getReferenceFieldCount());
                    fields.put(classId, slotTracker);
                } else if (slotTracker.full) {
                    continue;
                }
                boolean[] dropped = slotTracker.dropped;
                // Slot k is read as reference 1 + k; the later passes use the same mapping, so
                // changing it here means changing it there too.
                for (int k = dropped.length - 1; k >= 0; --k) {
                    if (!dropped[k]) {
                        int n = snapshot.getReference(i, 1 + k);
                        // Null references (id 0) and empty arrays carry no values, so they neither
                        // confirm nor drop a slot.
                        if (!hasNoSize(snapshot, n)) {
                            slotTracker.recordValue(snapshot, k, n);
                        }
                    }
                }
            }
        } finally {
            current.popRange();
        }
        // Cheap bound pass: a field or slot survives only if narrowing every value to one byte
        // could save threshold bytes. Example: threshold 1000 and an int field of width 4 in 300
        // instances gives 300 * 3 = 900, so the field is cleared.
        for (int classId : roots) {
            ElementStatsArray elementStatsArray = (ElementStatsArray) elements.get(classId);
            if (elementStatsArray != null) {
                int instanceCount = instanceCounts.get(classId);
                boolean kept = false;
                ElementStats[] justElements = elementStatsArray.elements;
                for (int field = 0; field < justElements.length; ++field) {
                    ElementStats elementStats = justElements[field];
                    if (elementStats != null) {
                        if (meetsThreshold(instanceCount, elementStats.widthCode(), 1)) {
                            kept = true;
                        } else {
                            justElements[field] = null;
                        }
                    }
                }
                // A class keeps its map entry only while at least one field survives, so later
                // passes can test presence alone.
                if (!kept) {
                    elements.remove(classId);
                }
            }
            SlotTracker slotTracker = (SlotTracker) fields.get(classId);
            if (slotTracker != null) {
                String name = snapshot.getClass(classId).getName();
                boolean filtered = skippedArrays != null && manager.isMethodFiltered(name);
                boolean kept = false;
                ReferenceStats[] entries = slotTracker.entries;
                for (int slot = 0; slot < entries.length; ++slot) {
                    ReferenceStats referenceStats = entries[slot];
                    if (referenceStats != null) {
                        if (filtered) {
                            // arrays held by filtered classes are excluded from the standalone array pass
                            referenceStats.pending.forEach(arrayId -> {
                                skippedArrays.add(arrayId);
                                return true;
                            });
                            slotTracker.dropSlot(slot);
                        } else if (meetsThreshold(referenceStats.accumulated, referenceStats.widthCode(), 1)) {
                            kept = true;
                        } else {
                            slotTracker.dropSlot(slot);
                        }
                    }
                }
                if (!kept) {
                    fields.remove(classId);
                }
            }
        }
        // Collects every object whose values must be read: qualifying standalone primitive arrays,
        // instances of classes with surviving fields, and the non-empty arrays in surviving slots.
        SnapshotObject objectsToRead = snapshot.newObjectSet();
        current.pushRange(5, 9);
        try {
            ProgressCounter counter = current.createCounter(filterSet);
            while (counter.advance()) {
                final int value = counter.getValue();
                if (snapshot.isArrayObject(value)) {
                    if (skippedArrays != null && skippedArrays.contains(value)) {
                        continue;
                    }
                    // isNarrowable applies the same one-byte bound to the array on its own.
                    if (!isNarrowable(snapshot, value)) {
                        continue;
                    }
                    objectsToRead.add(value);
                } else {
                    final int classId = snapshot.getDominator(value);
                    if (elements.get(classId) != null) {
                        objectsToRead.add(value);
                    }
                    final SlotTracker slotTracker = (SlotTracker) fields.get(classId);
                    if (slotTracker == null) {
                        continue;
                    }
                    ReferenceStats[] entries = slotTracker.entries;
                    for (int slot = entries.length - 1; slot >= 0; --slot) {
                        if (entries[slot] != null) {
                            final int reference = snapshot.getReference(value, 1 + slot);
                            if (!hasNoSize(snapshot, reference)) {
                                objectsToRead.add(reference);
                            }
                        }
                    }
                }
            }
        } finally {
            // skippedArrays is needed only for this pass and is released even if the scan throws.
            if (skippedArrays != null) {
                snapshot.releaseSet(skippedArrays);
            }
            current.popRange();
        }
        IntMap sizes = new IntMap<ValueRange>(1000, 0.75f);
        // Sized from the set count, so the counter below must yield exactly that many ids.
        IndexedSize[] ordered = new IndexedSize[objectsToRead.count()];
        current.pushRange(9, 12);
        try {
            int index = 0;
            ProgressCounter counter = current.createCounter(objectsToRead);
            while (counter.advance()) {
                final int intValue = counter.getValue();
                ordered[index++] = new IndexedSize(intValue, snapshot.getPrimitiveDataPosition(intValue));
            }
        } finally {
            current.popRange();
        }
        // objects are read in data position order
        Arrays.sort(ordered, 0, ordered.length, (first, second) -> Assertions.compare(first.size, second.size));
        // The ids now live in ordered, so the set is released before the long read.
        snapshot.releaseSet(objectsToRead);
        try {
            // Each array gets one ValueRange in sizes; instance fields feed per-value stats keyed
            // by the instance id.
            ProgressRange arrayStorage = current.createRange(12, 92, ordered.length);
            for (IndexedSize item : ordered) {
                final int intValue = item.index;
                arrayStorage.advance();
                if (snapshot.isArrayObject(intValue)) {
                    sizes.put(intValue, computeRange(snapshot, intValue));
                } else {
                    ElementStatsArray elementStatsArray = (ElementStatsArray) elements.get(snapshot.getDominator(intValue));
                    if (elementStatsArray != null) {
                        ElementStats[] justElements = elementStatsArray.elements;
                        for (int field = 0; field < justElements.length; ++field) {
                            final ElementStats elementStats = justElements[field];
                            if (elementStats != null) {
                                // field is the field position, the same index used with getCharAt
                                // during the class scan.
                                elementStats.strategy.addValue(intValue, snapshot.readPrimitiveField(intValue, field));
                            }
                        }
                    }
                }
            }
        } finally {
            current.popRange();
        }
        // Exact pass: each field or slot is kept only if the savings actually measured reach
        // threshold; arrays of surviving slots go into fieldArrays.
        SnapshotObject fieldArrays = snapshot.newObjectSet();
        final ProgressRange progressRange = current.createRange(92, 96, fields.size());
        try {
            for (int classId : roots) {
                ElementStatsArray elementStatsArray = (ElementStatsArray) elements.get(classId);
                if (elementStatsArray != null) {
                    boolean kept = false;
                    ElementStats[] justElements = elementStatsArray.elements;
                    for (int field = 0; field < justElements.length; ++field) {
                        final ElementStats elementStats = justElements[field];
                        if (elementStats != null) {
                            // totalSum counts instances per width times the bytes saved per value;
                            // see ElementStats.sumForWidth.
                            if (elementStats.totalSum() >= threshold) {
                                kept = true;
                            } else {
                                justElements[field] = null;
                            }
                        }
                    }
                    if (!kept) {
                        elements.remove(classId);
                    }
                }
                SlotTracker slotTracker = (SlotTracker) fields.get(classId);
                if (slotTracker != null) {
                    progressRange.advance();
                    boolean kept = false;
                    ReferenceStats[] references = slotTracker.entries;
                    for (int slot = references.length - 1; slot >= 0; --slot) {
                        final ReferenceStats referenceStats = references[slot];
                        if (referenceStats != null) {
                            final IntSet pending = referenceStats.pending;
                            final int widthCode = referenceStats.widthCode();
                            TIntIterator intIterator = pending.iterator();
                            while (intIterator.hasNext()) {
                                final int arrayId = intIterator.next();
                                final ValueRange valueRange = (ValueRange) sizes.get(arrayId);
                                if (valueRange == null) {
                                    // Each pending array is expected to have been added to
                                    // objectsToRead and read in the previous pass.
                                    Asserts.fail();
                                }
                                // Example: a short[] slot of width 2 holding an array of length
                                // 600 whose values fit a byte gives (2 - 1) * 600 = 600 bytes.
                                long waste = (widthCode - valueRange.width) * snapshot.getArrayLengthTotal(arrayId);
                                referenceStats.accumulate(valueRange.width, waste);
                            }
                            if (referenceStats.totalSum() >= threshold) {
                                kept = true;
                                TIntIterator intIterator2 = pending.iterator();
                                while (intIterator2.hasNext()) {
                                    fieldArrays.add(intIterator2.next());
                                }
                            } else {
                                slotTracker.dropSlot(slot);
                            }
                            // The pending set is not needed once the savings are summed, so it is
                            // released here.
                            referenceStats.pending = null;
                        }
                    }
                    if (!kept) {
                        fields.remove(classId);
                    }
                }
            }
        } finally {
            current.popRange();
        }
        // intMap groups standalone arrays by class into CountingStats; arrays already reported
        // through a slot are skipped.
        final IntMap intMap = new IntMap<CountingStats>();
        current.pushRange(96, 99);
        try {
            ProgressCounter counter = current.createCounter(filterSet);
            while (counter.advance()) {
                final int i = counter.getValue();
                final int classId = snapshot.getDominator(i);
                if (snapshot.isArrayObject(i)) {
                    if (fieldArrays.contains(i)) {
                        continue;
                    }
                    final ValueRange valueRange = (ValueRange) sizes.get(i);
                    if (valueRange != null) {
                        long length = snapshot.getArrayLengthTotal(i);
                        final char sourceChar = snapshot.getClass(classId).getSourceChar();
                        // Example: an int[] of length 1000 whose values fit a short saves 1000 *
                        // (4 - 2) = 2000 bytes.
                        long waste = length * (JavaTypes.getSizeOf(sourceChar) - valueRange.width);
                        if (threshold <= waste) {
                            CountingStats countingStats = (CountingStats) intMap.get(classId);
                            if (countingStats == null) {
                                countingStats = new CountingStats(sourceChar);
                                intMap.put(classId, countingStats);
                            }
                            countingStats.accumulate(valueRange.width, waste);
                            // For standalone arrays the array id itself is the recorded entry.
                            countingStats.strategy.recordRange(valueRange, i);
                        }
                    }
                    continue;
                }
                final SlotTracker slotTracker = (SlotTracker) fields.get(classId);
                if (slotTracker != null && !slotTracker.full) {
                    final ReferenceStats[] entries = slotTracker.entries;
                    for (int slot = entries.length - 1; slot >= 0; --slot) {
                        final ReferenceStats referenceStats = entries[slot];
                        if (referenceStats != null) {
                            final int reference = snapshot.getReference(i, 1 + slot);
                            if (!hasNoSize(snapshot, reference)) {
                                final ValueRange valueRange = (ValueRange) sizes.get(reference);
                                if (valueRange == null) {
                                    Asserts.fail();
                                }
                                // For slot data the owning instance id is the entry, so the report
                                // lists instances rather than arrays.
                                referenceStats.strategy.recordRange(valueRange, i);
                            }
                        }
                    }
                }
            }
        } finally {
            snapshot.releaseSet(fieldArrays);
            current.popRange();
        }
        // Builds one group per surviving slot and one per surviving field, plus a single
        // owner-less group for all standalone arrays, which is added only when non-empty.
        ArrayList<InstanceGroup> list = new ArrayList<>();
        fields.forEachEntry((IntObjectVisitor<SlotTracker>) (classId, slotTracker) -> {
            for (int j = slotTracker.entries.length - 1; j >= 0; --j) {
                final ReferenceStats referenceStats = slotTracker.entries[j];
                if (referenceStats != null) {
                    final ArrayList<ArrayItem> items = new ArrayList<ArrayItem>();
                    this.collectEntries(referenceStats, items);
                    final ClassDescriptor owner = snapshot.getClass(classId);
                    list.add(new InstanceGroup(items, new DirectReferenceSlot(owner, j, referenceStats.typeName())));
                }
            }
            return true;
        });
        elements.forEachEntry((IntObjectVisitor<ElementStatsArray>) (classId, elementStatsArray) -> {
            for (int j = elementStatsArray.elements.length - 1; j >= 0; --j) {
                final ElementStats elementStats = elementStatsArray.elements[j];
                if (elementStats != null) {
                    final ArrayList<ArrayItem> items = new ArrayList<ArrayItem>();
                    this.collectEntries(elementStats, items);
                    final ClassDescriptor owner = snapshot.getClass(classId);
                    list.add(new InstanceGroup(items, new PrimitiveFieldSlot(owner, j, elementStats.typeName())));
                }
            }
            return true;
        });
        final ArrayList<ArrayItem> standaloneItems = new ArrayList<ArrayItem>();
        intMap.forEachEntry((IntObjectVisitor<CountingStats>) (classId, countingStats) -> {
            this.collectEntries(countingStats, standaloneItems);
            return true;
        });
        if (!standaloneItems.isEmpty()) {
            list.add(new InstanceGroup(standaloneItems, null));
        }
        this.results = ChunkEntry.toArray(list);
    }

    /**
     * Adds one item per non-empty width bucket, narrowest first, so items appear in the order 1,
     * 2, 4, 8.
     */
    public void collectEntries(TypeStatsBase stats, ArrayList<ArrayItem> entries) {
        collectEntry(stats, 1, entries);
        collectEntry(stats, 2, entries);
        collectEntry(stats, 4, entries);
        collectEntry(stats, 8, entries);
    }

    /**
     * Describes narrowing from the declared type to width, with the bucket's min, max and entries.
     * count is set only for slot stats, when the number of distinct arrays at that width differs
     * from the number of instances recorded, as happens when instances share an array.
     */
    private void collectEntry(TypeStatsBase stats, int width, ArrayList<ArrayItem> entries) {
        RangeStats range = stats.strategy.statsFor(width);
        if (!range.distribution.isEmpty()) {
            String from = stats.typeNameFor(stats.widthCode());
            String to = stats.typeNameFor(width);
            String minText = isUnsignedType(stats.type) ? Long.toUnsignedString(range.min) : Formats.formatInteger(range.min);
            String maxText = isUnsignedType(stats.type) ? Long.toUnsignedString(range.max) : Formats.formatInteger(range.max);
            boolean hasCount = (stats instanceof ReferenceStats) || (stats instanceof ElementStats);
            Integer count = null;
            if (stats instanceof ReferenceStats) {
                int countValue = ((ReferenceStats) stats).countFor(width);
                if (countValue != range.distribution.size()) {
                    count = countValue;
                }
            }
            entries.add(new ArrayItem(
                ArrayItem.describeWaste(from, to, minText, maxText, count, range.distribution.size(), hasCount),
                range.distribution,
                stats.sumForWidth(width)
            ));
        }
    }

    @Override
    public ChunkEntry[] getChunks() {
        return results;
    }

    /**
     * True for every type char except 'S', 'I' and 'J', the chars typeNameFor uses for widths 2, 4
     * and 8; only those three types are tracked for narrowing.
     */
    public static boolean isUnpackableType(char type) {
        return type != 'S'
            && type != 'I'
            && type != 'J';
    }

    /**
     * Treats id 0 as null; both null and zero-length arrays count as holding nothing.
     */
    public static boolean hasNoSize(HeapSnapshot snapshot, int objectId) {
        if (snapshot == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        return objectId == 0 || snapshot.getArrayLengthTotal(objectId) == 0;
    }

    /**
     * Example: a non-empty short[] of length 800 with threshold 1000 gives 800 * (2 - 1) = 800, so
     * it is rejected.
     */
    private boolean isNarrowable(HeapSnapshot snapshot, int objectId) {
        if (snapshot == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (!snapshot.isPrimitiveArray(objectId)) {
            return false;
        }
        long count = snapshot.getArrayLengthTotal(objectId);
        if (count == 0) {
            return false;
        }
        char type = snapshot.getClassOfObject(objectId).getSourceChar();
        return !isUnpackableType(type) && meetsThreshold(count, JavaTypes.getSizeOf(type), 1);
    }

    /**
     * Requires a non-empty primitive array. Without primary data it reports the range 0..0, which
     * has width 1. Otherwise min and max start at the extremes of their ordering, so the first
     * value replaces both.
     */
    private ValueRange computeRange(HeapSnapshot snapshot, int objectId) {
        if (snapshot == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (!snapshot.isPrimitiveArray(objectId)) {
            Asserts.fail();
        }
        long count = snapshot.getArrayLengthTotal(objectId);
        if (count <= 0) {
            Asserts.fail();
        }
        boolean unsigned = isUnsignedType(snapshot.getClassOfObject(objectId).getSourceChar());
        if (!snapshot.hasPrimaryData(objectId)) {
            ValueRange empty = new ValueRange(0, 0, unsigned);
            if (empty != null) {
                return empty;
            }
        } else {
            MutableLong minValue = new MutableLong(unsigned ? -1L : Long.MAX_VALUE);
            MutableLong maxValue = new MutableLong(unsigned ? 0L : Long.MIN_VALUE);
            long step = snapshot.isUniformArray(objectId) ? 1 : count;
            if (unsigned) {
                snapshot.forEachValue(objectId, (value, ignored) -> {
                    if (Long.compareUnsigned(value, minValue.getValue()) < 0) {
                        minValue.setValue(value);
                    }

                    if (Long.compareUnsigned(value, maxValue.getValue()) > 0) {
                        maxValue.setValue(value);
                    }
                }, 0, step);
            } else {
                snapshot.forEachValue(objectId, (value, ignored) -> {
                    if (value < minValue.getValue()) {
                        minValue.setValue(value);
                    }

                    if (value > maxValue.getValue()) {
                        maxValue.setValue(value);
                    }
                }, 0, step);
            }
            ValueRange range = new ValueRange(minValue.getValue(), maxValue.getValue(), unsigned);
            if (range != null) {
                return range;
            }
        }
        throw new IllegalStateException("Method must not return null");
    }

    /**
     * Example: count 500, width 4 and otherWidth 1 give 500 * 3 = 1500, which meets a threshold of
     * 1500 but not 1501.
     */
    public boolean meetsThreshold(long count, int width, int otherWidth) {
        return threshold <= count * (width - otherWidth);
    }

    public static boolean isUnsignedType(char type) {
        return false;
    }
}
