/*
 * Reads values out of a parsed heap snapshot by class name and field name. The private lookups
 * resolve a class id, ask its ClassDescriptor for a field index and read the matching reference
 * slot, signalling a missing class or field by throwing a bare Exception. The public entry points
 * turn those failures into null, 0, a default value or a skipped object. Static fields are read
 * from the class object itself and instance fields from the object. readSystemProperties walks a
 * Properties object and its defaults chain, while two methods scan every instance of a class found
 * by name, one keeping the first usable result and the other every usable one.
 */
package com.alvero.heap.writer;

import com.alvero.util.collections.IntArrayValue;
import com.alvero.util.collections.IntCounterMap;
import com.alvero.util.collections.IntSet;
import com.alvero.util.collections.LongIntMap;
import com.alvero.snapshot.BitIterator;
import com.alvero.heap.model.ClassDescriptor;
import com.alvero.heap.model.DominatorSets;
import com.alvero.heap.model.HeapSnapshot;
import com.alvero.collections.adapters.FilterStep;
import com.alvero.collections.adapters.RangeCursor;
import com.alvero.util.ArrayUtil;
import com.alvero.util.Asserts;
import com.alvero.util.Log;


import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public final class VmObjectReader {
    private VmObjectReader() {
    }

    /**
     * Tries the static field props first and falls back to systemProperties only when that lookup
     * throws; a zero reference from either lookup ends in a plain Exception, and a failing
     * fallback lookup propagates.
     */
    @NotNull
    public static HashMap<String, String> readSystemProperties(@NotNull HeapSnapshot heapSnapshot) throws Exception {
        int i;
        try {
            i = findStaticFieldRef(heapSnapshot, "java.lang.System", "props");
        } catch (Exception e) {
            i = findStaticFieldRef(heapSnapshot, "java.lang.System", "systemProperties");
            if (i == 0) {
                throw new Exception();
            }
        }

        if (i == 0) {
            throw new Exception();
        } else {
            HashMap<String, String> result = new HashMap();
            readPropertiesInto(heapSnapshot, i, result, new IntSet());
            return result;
        }
    }

    /**
     * Defaults are read first and the object's own entries afterwards, so an own key overwrites an
     * inherited one, and visited stops a defaults chain that loops back; for example, defaults a =
     * 1 and own a = 2 give a = 2.
     */
    private static void readPropertiesInto(@NotNull HeapSnapshot heap, int propsId, @NotNull HashMap<String, String> result, @NotNull IntSet visited) {
        visited.add(propsId);
        int defaults = 0;

        try {
            // A missing class or defaults field is treated the same as having no defaults.
            defaults = findFieldInClass(heap, propsId, "java.util.Properties", "defaults");
        } catch (Exception e) {
            // no defaults to follow
        }

        if (defaults != 0 && !visited.contains(defaults)) {
            readPropertiesInto(heap, defaults, result, visited);
        }

        // Entries come from the owner set's FilterStep cursor, where value() gives the key
        // reference and getUnitWeight() the value reference.
        FilterStep step = (FilterStep)heap.getClassOfObject(propsId).getOwnerSet();
        if (step == null) {
            Asserts.fail();
        }

        RangeCursor cursor = step.select(heap, propsId);

        char[] name;
        while(cursor.advance()) {
            int key = cursor.value();
            int value = cursor.getUnitWeight();
            name = null;
            // A zero key reference or unreadable key chars cause the entry to be logged and
            // skipped.
            if (key != 0) {
                name = heap.readChars(key, true);
            }

            String keyString;
            if (name == null) {
                Log.info("warning: system properties: null key: " + key + " -> " + value);
            } else {
                keyString = new String(name);
                char[] valueStr = null;
                if (value != 0) {
                    valueStr = heap.readChars(value, true);
                }

                // A missing value removes the key, including one inherited from defaults, rather
                // than storing null.
                if (valueStr == null) {
                    Log.info("warning: system properties: null value: " + key + " \"" + keyString + "\" -> " + value);
                    result.remove(keyString);
                } else {
                    String valueString = new String(valueStr);
                    result.put(keyString, valueString);
                }
            }
        }

    }

    @Nullable
    public static String[] readSerialPersistentFieldNames(@NotNull HeapSnapshot heapSnapshot, int classId) {
        if (heapSnapshot == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else {
            ClassDescriptor classDescriptor = heapSnapshot.getClass(classId);
            if (classDescriptor == null) {
                Asserts.fail();
            }

            int serialPersistentFields;
            try {
                serialPersistentFields = findFieldValue(heapSnapshot, classId, "serialPersistentFields");
                if (serialPersistentFields == 0) {
                    return null;
                }
            } catch (Exception e) {
                return null;
            }

            ArrayList<String> persistentFieldNames = new ArrayList();
            // Collects the array's reference slots from 1 upward, with zero entries dropped.
            int[] fieldRefs = collectNonZeroRefs(heapSnapshot, serialPersistentFields);
            int count = fieldRefs.length;

            for(int index = 0; index < count; ++index) {
                int field = fieldRefs[index];
                if (field != 0) {
                    int name;
                    try {
                        name = findFieldInClass(heapSnapshot, field, "java.io.ObjectStreamField", "name");
                    } catch (Exception e) {
                        return null;
                    }

                    if (name != 0) {
                        char[] chars = heapSnapshot.readChars(name, true);
                        if (chars != null) {
                            persistentFieldNames.add(new String(chars));
                        }
                    }
                }
            }

            return ArrayUtil.toStringArray(persistentFieldNames);
        }
    }

    /**
     * Returns the object id held in HashSet's static PRESENT field, or 0 when the class or the
     * field cannot be found.
     */
    public static int findHashSetPresentId(@NotNull HeapSnapshot heapSnapshot) {
        try {
            return findStaticFieldRef(heapSnapshot, HashSet.class.getName(), "PRESENT");
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Throws when the class name is unknown; otherwise reads the static field, whose reference may
     * still be 0.
     */
    private static int findStaticFieldRef(@NotNull HeapSnapshot heapSnapshot, @NotNull String className, @NotNull String fieldName) throws Exception {
        int classId = heapSnapshot.findClassId(className);
        if (classId == 0) {
            throw new Exception();
        } else {
            return findFieldValue(heapSnapshot, classId, fieldName);
        }
    }

    private static int findFieldValue(@NotNull HeapSnapshot heapSnapshot, int classId, @NotNull String fieldName) throws Exception {
        ClassDescriptor classDescriptor = heapSnapshot.getClass(classId);
        if (classDescriptor == null) {
            throw new Exception();
        } else {
            int fieldIndex = classDescriptor.findStaticField(fieldName);
            if (fieldIndex < 0) {
                throw new Exception();
            } else {
                // Static field n is read from reference slot 5 + n of the class object; for
                // example, field index 2 reads slot 7.
                return heapSnapshot.getReference(classId, 5 + fieldIndex);
            }
        }
    }

    /**
     * The field index comes from the named class, not from the object's own class, so the result
     * is meaningful only when objectId's field layout matches classNameToFind's.
     */
    public static int findFieldInClass(@NotNull HeapSnapshot heapSnapshot, int objectId, @NotNull String classNameToFind, @NotNull String fieldName) throws Exception {
        int classIdToFind = heapSnapshot.findClassId(classNameToFind);
        if (classIdToFind == 0) {
            throw new Exception();
        } else {
            ClassDescriptor classDescriptor = heapSnapshot.getClass(classIdToFind);
            if (classDescriptor == null) {
                throw new Exception();
            } else {
                int fieldIndex = classDescriptor.findInstanceField(fieldName);
                if (fieldIndex < 0) {
                    throw new Exception();
                } else {
                    // Instance field n is reference slot 1 + n; for example, field index 0 reads
                    // slot 1.
                    return heapSnapshot.getReference(objectId, 1 + fieldIndex);
                }
            }
        }
    }

    /**
     * Uses the object's own class; lookup failures escape through rethrow as the original
     * undeclared Exception, so callers that want a fallback must catch Exception themselves.
     */
    public static int findInstanceFieldRef(@NotNull HeapSnapshot heapSnapshot, int objectId, @NotNull String fieldName) {
        try {
            ClassDescriptor classDescriptor = heapSnapshot.getClassOfObject(objectId);
            if (classDescriptor == null) {
                throw new Exception();
            } else {
                int fieldIndex = classDescriptor.findInstanceField(fieldName);
                if (fieldIndex < 0) {
                    throw new Exception();
                } else {
                    return heapSnapshot.getReference(objectId, 1 + fieldIndex);
                }
            }
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Nullable
    public static String readStringField(@NotNull HeapSnapshot heapSnapshot, int objectId, @NotNull String fieldName, @Nullable String defaultValue, boolean isCompressedString) {
        if (heapSnapshot == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else if (fieldName == null) {
            throw new IllegalArgumentException("Parameter 3 must not be null");
        } else {
            try {
                int fieldRef = findInstanceFieldRef(heapSnapshot, objectId, fieldName);
                if (fieldRef == 0) {
                    return defaultValue;
                } else {
                    char[] chars = heapSnapshot.readChars(fieldRef, isCompressedString);
                    // An empty char array also yields defaultValue.
                    return chars != null && chars.length != 0 ? new String(chars) : defaultValue;
                }
            } catch (Exception e) {
                return defaultValue;
            }
        }
    }

    /**
     * For each instance of the class with that name, reads myObjectID and maps the myHandle value
     * through wrapperIdMapper, storing the pair only when both ids are nonzero. Nothing happens
     * when the class or either field offset is missing, and instances that fail to read are
     * skipped.
     */
    public static void mapTrackedObjects(@NotNull HeapSnapshot heapSnapshot, @NotNull IntCounterMap destMap, @NotNull LongIntMap wrapperIdMapper) {
        if (heapSnapshot == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else if (destMap == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        } else if (wrapperIdMapper == null) {
            throw new IllegalArgumentException("Parameter 3 must not be null");
        } else {
            int class_TrackedObjectReference = heapSnapshot.findClassId("AlveRo.Probes.ObjectMap<System.Object,System.Int32>/TrackedObjectReference");
            if (class_TrackedObjectReference == 0) {
                return;
            }

            ClassDescriptor classDescriptor = heapSnapshot.getClass(class_TrackedObjectReference);

            int myHandle_offset = classDescriptor.findFieldOffset("myHandle");
            int myObjectID_offset = classDescriptor.findFieldOffset("myObjectID");
            if (myHandle_offset != -1 && myObjectID_offset != -1) {
                BitIterator trackedObjectReferenceIterator = DominatorSets.getDominatedSet(heapSnapshot.getAllObjects(), false, class_TrackedObjectReference).iterator();

                while(trackedObjectReferenceIterator.advance()) {
                    try {
                        int trackedObjectReferenceId = trackedObjectReferenceIterator.getCurrent();
                        // The primitive field is read as a long and truncated to int.
                        int myObjectId = (int)heapSnapshot.readPrimitiveField(trackedObjectReferenceId, myObjectID_offset);
                        int mainObjectId = wrapperIdMapper.get(heapSnapshot.readPrimitiveField(trackedObjectReferenceId, myHandle_offset));
                        if (myObjectId != 0 && mainObjectId != 0) {
                            destMap.put(myObjectId, mainObjectId);
                        }
                    } catch (Exception e) {
                        // skip unreadable references
                    }
                }

            }
        }
    }

    /**
     * Returns the value from the first CachedData instance whose m_oneYearLocalFromUtc, offset and
     * _ticks chain reads without error, or 0 when the class is absent or no instance reads.
     */
    public static long readTimeZoneOffset(@NotNull HeapSnapshot heapSnapshot) {
        if (heapSnapshot == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else {
            int cachedData = heapSnapshot.findClassId("System.TimeZoneInfo/CachedData");
            if (cachedData == 0) {
                return 0L;
            } else {
                BitIterator cachedDataDominatedSetIterator = DominatorSets.getDominatedSet(heapSnapshot.getAllObjects(), true, cachedData).iterator();

                while(cachedDataDominatedSetIterator.advance()) {
                    try {
                        int cachedDataId = cachedDataDominatedSetIterator.getCurrent();
                        int m_oneYearLocalFromUtc = findInstanceFieldRef(heapSnapshot, cachedDataId, "m_oneYearLocalFromUtc");
                        int offset = findInstanceFieldRef(heapSnapshot, m_oneYearLocalFromUtc, "offset");
                        ClassDescriptor classOfOffset = heapSnapshot.getClassOfObject(offset);

                        int _ticks_offset = classOfOffset.findFieldOffset("_ticks");
                        // _ticks counts 100-nanosecond units, so dividing by 10000 gives
                        // milliseconds: 36,000,000,000 ticks become 3,600,000 ms, one hour.
                        return heapSnapshot.readPrimitiveField(offset, _ticks_offset) / 10000L;
                    } catch (Exception e) {
                        // try the next instance
                    }
                }

                return 0L;
            }
        }
    }

    @NotNull
    private static int[] collectNonZeroRefs(@NotNull HeapSnapshot heap, int topIndirectionId) {
        IntArrayValue result = new IntArrayValue();
        int size = heap.getRefCount(topIndirectionId);

        for(int i = 1; i < size; ++i) {
            int ref = heap.getReference(topIndirectionId, i);
            if (ref != 0) {
                result.add(ref);
            }
        }

        return result.toArray();
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred at the call site, so the cast is unchecked and the original Throwable is
        // thrown as it is; the RuntimeException return type only lets callers write throw
        // rethrow(e).
        throw (T) thrown;
    }
}
