/*
 * Records the objects of a heap snapshot in a native storage block addressed by a handle, with
 * class descriptors and a few maps kept on the Java side. The write methods receive batches from
 * HeapRecorder and pass them to Natives under a lock on the matching recorder buffer. Read methods
 * such as getRef or isArray flush that buffer and then query the native side. Class ids are
 * resolved per object from reference 0, falling back to java.lang.Object or java.lang.Object[],
 * and per name by scanning the descriptors. Descriptors must be added with addObject before any
 * name lookup, including the lazy ones for those two fallback classes.
 */
package com.alvero.heap.model;

import com.alvero.util.collections.CountingMap;
import com.alvero.util.collections.IntCounterMap;
import com.alvero.util.collections.IntMap;
import com.alvero.util.collections.LongObjectMap;
import com.alvero.Natives;
import com.alvero.deobfuscator.FieldName;
import com.alvero.snapshot.BitSetMarker;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.heap.writer.HeapRecorder;
import com.alvero.license.LicenseManager;
import com.alvero.deadlock.Formats;
import com.alvero.util.Asserts;
import com.alvero.util.TempDirs;
import com.alvero.util.CleanupException;

import java.util.ArrayList;

public final class HeapSnapshot2 extends HeapRecorder {

    /**
     * Resolved only on first use, because no descriptors exist yet when the constructor creates
     * these.
     */
    private final LazyClassId objectClassId;
    private final LazyClassId objectArrayClassId;
    private final CountingMap<String> classIdByName;
    final IntMap<String> names = new IntMap<String>();

    public final IntMap<FileKey> frames = new IntMap<FileKey>();

    public final LongObjectMap<AppDomainKey> extraValues = new LongObjectMap<AppDomainKey>();
    final byte[] buffer = new byte[1024];
    final boolean weakRefs;
    public final com.alvero.util.ObjectArray<ClassDescriptor> objects;
    public final IntMap<int[]> refs2 = new IntMap<int[]>();
    public final IntMap<int[]> referrers = new IntMap<int[]>();
    public final IntCounterMap secondaryIds = new IntCounterMap();
    public final IntCounterMap counts = new IntCounterMap();
    /**
     * Filled by writeSizes and read by getAllocTime, with one long per id below limit.
     */
    final SizeTable allocTimes;
    public boolean allocationsSet;
    public final BitSetMarker loaders;
    final long storageHandle;
    /**
     * Holds the NativeStorage object that registered deletion of the handle with Cleaner.
     */
    final Object storage;
    
    /**
     * Counts the addObject calls that were accepted; summarize shows it as CLASS.
     */
    private int classCount;
    int[] classIdCache; // class id for given object or 0

    public HeapSnapshot2(int objectCount, boolean weakRefs) {
        // The object-count check can only follow this call, since super must come first.
        super(objectCount + 1);
        if (objectCount <= 0) throw new CleanupException("Memory snapshot is invalid", "Object count is 0, the log may contain earlier warnings");
        this.objectClassId = new LazyClassId(this, "java.lang.Object");
        this.objectArrayClassId = new LazyClassId(this, "java.lang.Object[]");
        this.weakRefs = weakRefs;

        TempDirs.cleanupStaleTempFiles();
        storageHandle = Natives.createStorage(
                LicenseManager.getCurrentToken(), objectCount);
        // A zero handle is rejected through Asserts.fail before it is wrapped for cleanup.
        if (storageHandle == 0) Asserts.fail();
        storage = new NativeStorage(storageHandle);

        // objects, loaders, classIdCache and allocTimes are all sized by the inherited limit, so
        // every id-indexed access below must stay under it.
        objects = new com.alvero.util.ObjectArray<ClassDescriptor>(limit);
        loaders = new BitSetMarker(BitSetMarker.newStandaloneIdentifier(), limit);

        classIdCache = new int[limit];
        classIdByName = new CountingMap<String>();
        allocTimes = new SizeTable(limit);
    }

    public void addObject(SnapshotDatabase db, boolean dirty, int id, int classId, String name,
                          int generation, int size, int loader,
                          FieldName[] fieldNames,
                          FieldName[] fieldSignatures,
                          int[] fieldOffsets,
                          FieldName[] fieldOwnerNames,
                          char[] staticFieldTypes,
                          int[] staticFieldOffsets,
                          FieldName[] staticFieldNames, int[] initial3, char[] initial4,
                          int[] staticFieldOffsets2,
                          int[] extraIds,
                          ArrayList<ClassName> extraClasses) {
        if (name == null) throw new IllegalArgumentException("Parameter 5 must not be null");
        if (fieldNames == null) throw new IllegalArgumentException("Parameter 9 must not be null");
        if (fieldSignatures == null) throw new IllegalArgumentException("Parameter 10 must not be null");
        if (fieldOffsets == null) throw new IllegalArgumentException("Parameter 11 must not be null");
        if (fieldOwnerNames == null) throw new IllegalArgumentException("Parameter 12 must not be null");
        if (staticFieldTypes == null) throw new IllegalArgumentException("Parameter 13 must not be null");
        if (staticFieldOffsets == null) throw new IllegalArgumentException("Parameter 14 must not be null");
        if (staticFieldNames == null) throw new IllegalArgumentException("Parameter 15 must not be null");
        if (initial3 == null) throw new IllegalArgumentException("Parameter 16 must not be null");
        if (initial4 == null) throw new IllegalArgumentException("Parameter 17 must not be null");
        if (staticFieldOffsets2 == null) throw new IllegalArgumentException("Parameter 18 must not be null");
        if (extraIds == null) throw new IllegalArgumentException("Parameter 19 must not be null");
        if (extraClasses == null) throw new IllegalArgumentException("Parameter 20 must not be null");

        // Ids at or past limit are dropped without error, which keeps the limit-sized arrays in
        // range.
        if (id >= limit) return;

        ClassDescriptor object = new ClassDescriptor(db, id, dirty, name, loader,
                fieldNames, fieldSignatures, fieldOffsets, fieldOwnerNames,
                staticFieldTypes, staticFieldOffsets, staticFieldNames, initial3,
                initial4, staticFieldOffsets2, classId, extraIds, extraClasses);

        // Reserves reference slots for the id before its generation and size are recorded; the
        // count is five plus one per field name.
        reserve(id, 5 + fieldNames.length);
        addGeneration(id, generation);
        addSize(id, size);
        classCount++;
        objects.put(id, object);
    }

    public int getGeneration(int id) {
        // Flushes pending generation records before the native read.
        generations.flush();
        return Natives.getGenerationImpl(storageHandle, id);
    }

    public long getAllocTime(int id) {
        return allocTimes.get(id);
    }

    public int getClassId(int id) {
        // Zero in the cache means not yet resolved, so a stored 0 would be read again on the next
        // call.
        int classId = classIdCache[id];
        if (classId != 0) {
            return classId;
        }
        // Reference slot 0 holds the object's class, as written by setRef(id, classId).
        classId = getRef(id, 0);
        // no class reference stored: fall back to java.lang.Object or java.lang.Object[]
        if (classId == 0) {
            if (isArray(id)) {
                // getId resolves the class by name on first use and throws CleanupException if the
                // snapshot lacks it.
                classId = objectArrayClassId.getId();
                if (classId == 0) {
                    Asserts.fail();
                }
            } else {
                classId = objectClassId.getId();
                if (classId == 0) {
                    Asserts.fail();
                }
            }
        }
        // addDeferredRef can fill this entry directly, in which case getRef is never consulted for
        // that id.
        classIdCache[id] = classId;
        return classId;
    }

    public final void setRefCount(int id, int count) {
        reserve(id, count);
    }

    public void putFrame(int id, FileKey frames) {
        this.frames.put(id, frames);
    }

    public void putStackTrace(long id, AppDomainKey stackTrace) {
        if (stackTrace == null) throw new IllegalArgumentException("Parameter 2 must not be null");
        extraValues.put(id, stackTrace);
    }

    public int getRefCount(int id) {
        refs.flush();
        return Natives.getRefCountImpl(storageHandle, id);
    }

    @Override
    public void addDeferredRef(int id, int classId) {
        // Only the class-id cache is updated; nothing is written to native storage, so getRef(id,
        // 0) still returns whatever reference 0 holds.
        classIdCache[id] = classId;

    }

    public int getRef(int oid, int pos) {
        refs.flush();
        return Natives.getRefImpl(storageHandle, oid, pos);
    }

    @Override
    public ClassDescriptor getObject(int id) {
        ClassDescriptor result = objects.get(id);
        // An id without a descriptor gets java.lang.Object's descriptor instead, so the result is
        // null only if that class has none either.
        if (result == null) result = objects.get(objectClassId.getId());

        return result;
    }

    public ClassDescriptor getClassObject(int id) {
        return getObject(getClassId(id));
    }

    @Override
    public boolean isExcluded(int id) {
        // True exactly for ids holding a descriptor, which isClass relies on.
        return objects.get(id) != null;
    }

    public void clearObject(int id) {
        if (id < limit) objects.put(id, null);
    }

    public void finish() {
    }

    public boolean isArray(int id) {
        arrayLengths.flush();
        // The native side reports -1 for an id with no recorded array length.
        return Natives.getArrayLengthImpl(storageHandle, id) != -1;
    }

    @Override
    public void writeArraySame(int[] arrayIds, int arraySize) {
        // Each write method locks the recorder buffer of its own kind, so batches of one kind are
        // serialized while different kinds may run concurrently.
        synchronized (loaders) {
            loaders.setPrefix(arrayIds, arraySize);
        }
    }

    @Override
    public void writeArrayLengths(int[] ids, int[] values, int x) {
        synchronized (arrayLengths) {
            Natives.setArrayLengths(storageHandle, ids, values, x);
        }
    }

    @Override
    public void writeGenerations(int[] arrayIds, int[] values, int x) {
        synchronized (generations) {
            Natives.setGenerations(storageHandle, arrayIds, values, x);
        }
    }

    @Override
    public void writeCrcs(int[] arrayIds, int[] values, int x) {
        synchronized (crcs) {
            Natives.setCRC32(storageHandle, arrayIds, values, x);
        }
    }

    @Override
    public void writeObjectIds(int[] arrayIds, long[] values, int x) {
        synchronized (objectIds) {
            Natives.setOIDs(storageHandle, arrayIds, values, x);
        }
    }

    @Override
    public void writePrimitives(int[] arrayIds, long[] values, int x) {
        synchronized (primitives) {
            Natives.setPrimitiveDataPositions(storageHandle, arrayIds, values, x);
        }
    }

    @Override
    public void writeRefs(int[] arrayIds, int[] values, int[] positions, int x) {
        synchronized (refs) {
            Natives.setRefs(storageHandle, arrayIds, values, positions, x);
        }
    }

    @Override
    public void writeSizes(int[] arrayIds, long[] values, int x) {
        synchronized (sizes) {
            for (int pos = 0; pos < x; pos++) {
                // Sizes go by id into the Java-side allocTimes table, not into native storage.
                allocTimes.put(arrayIds[pos], values[pos]);
            }
        }
    }

    @Override
    public void writeAllocs(int[] arrayIds, int[] values2, int[] values3, long[] values4, int x) {
        synchronized (allocs) {
            for (int pos = 0; pos < x; pos++) {
                Natives.setAllocatorImpl(storageHandle, arrayIds[pos], values2[pos], values3[pos], values4[pos]);
            }
            // The flag is set after any batch, including an empty one where x is 0.
            allocationsSet = true;
        }
    }

    public long registerAll() {
        return storageHandle;
    }

    public String summarize() {
        return "CLASS          : " + Formats.formatInteger(classCount) +
                "\nOBJ            : " + Formats.formatInteger(arrayCount) +
                "\nOBJ_ARRAY      : " + Formats.formatInteger(instanceCount) +
                "\nPRIM_ARRAY     : " + Formats.formatInteger(plainCount) +
                "\nARRAY_EXT      : " + Formats.formatInteger(refs2.size()) +
                "\nREFS           : " + Formats.formatInteger(totalSize) +
                "\n";
    }

    public synchronized int lookupClassId(String name) {
        // The cache holds a positive id for a name that was found and -1 for a name known to be
        // missing; any other value triggers the scan.
        int id = classIdByName.get(name);

        if (id > 0) {
            return id;
        } else if (id == -1) {
            // not found
            return 0;
        }

        // Scans ids from 1 upward and takes the first descriptor whose name matches exactly, so a
        // duplicate name later in the range is never returned.
        for (int i = 1; i < getLimit(); i++) {
            ClassDescriptor clazz = objects.get(i);
            if (clazz != null && name.equals(clazz.getName())) {
                classIdByName.put(name, i);
                return i;
            }
        }
        // Caching the miss as -1 lets later lookups of an absent name return 0 without rescanning.
        classIdByName.put(name, -1);
        return 0;
    }

    public int findClassId(String name) {
        int id = lookupClassId(name);

        // Unlike lookupClassId, this treats a missing name as an error.
        if (id == 0) throw new CleanupException("The snapshot does not contain class " + name);
        return id;
    }

    /**
     * Field initializers run after the superclass constructor, so this copies limit as that
     * constructor left it.
     */
    public final int objectCount = limit;

    public int getObjectCount() {
        return limit;
    }

    public int size() {
        return limit;
    }

    /**
     * Classes are the ids that hold a descriptor.
     */
    public boolean isClass(int id) {
        return isExcluded(id);
    }

    public ClassDescriptor getClassDescriptor(int id) {
        return objects.get(id);
    }

    public ClassDescriptor getDescriptor(int id) {
        return objects.get(id);
    }

    /**
     * Passes every buffered record to the storage, so that reads see them.
     */
    public void seal() {
        logStats();
    }

    /**
     * Sets the class (reference 0) of an object.
     */
    public void setRef(int id, int classId) {
        // getClassId later reads the reference written at position 0 as the object's class.
        addRef(id, classId, 0);
    }

    public void setRef(int id, int target, int index) {
        addRef(id, target, index);
    }

    public void setReference(int id, int target, int index) {
        addRef(id, target, index);
    }

    public void setObject(int id, int classId, int generation, int size, int length) {
        addInstance(id, classId, generation, size, length);
    }

    /**
     * The file position of the object's primitive data; for a class, its static field values.
     */
    public void setAllocTime(int id, long position) {
        addPrimitive(id, position);
    }
}
