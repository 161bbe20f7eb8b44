/*
 * Decides which references a serializable object's serialized form can reach, for walking the
 * graph in SerializableReferenceGrouper. The constructor precomputes two things for each
 * serializable class id: how many leading reference fields belong to its first non-serializable
 * ancestor, and the serialPersistentFields names when the class has any. acceptsEdge reads these
 * maps, keyed by getDominator(source), together with the externalizable class set.
 */
package com.alvero.inspections;

import com.alvero.util.collections.IntCounterMap;
import com.alvero.util.collections.IntMap;
import com.alvero.snapshot.BitIterator;
import com.alvero.heap.model.ClassDescriptor;
import com.alvero.heap.model.ExcludedReferences;
import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.ReferenceFilter;
import com.alvero.heap.model.SnapshotObject;
import com.alvero.heap.writer.VmObjectReader;

import java.util.Arrays;
import java.util.HashSet;

class SerializableReferenceFilter implements ReferenceFilter {

    final HeapSnapshot graph;
    /**
     * Maps a class id to its serialPersistentFields names, for classes that define them.
     */
    private final IntMap<HashSet<String>> serializableNames;
    /**
     * Maps a class id to the reference-field count of its first ancestor outside the serializable
     * set, or 0 when the chain contains no such ancestor.
     */
    private final IntCounterMap fieldCounts;
    private final SnapshotObject fieldClasses;

    public SerializableReferenceFilter(HeapSnapshot graph) {
        this.graph = graph;
        ExcludedReferences field = graph.getInstanceIndex();
        SnapshotObject serializableClassIds = field.getSerializableClassIds();
        fieldClasses = field.getExternalizableClassIds();
        serializableNames = new IntMap<>();
        fieldCounts = new IntCounterMap();

        for (BitIterator q = serializableClassIds.iterator(); q.advance(); ) {
            int id = q.getCurrent();
            ClassDescriptor clazz = graph.getClass(id);
            // Classes whose names end in "]" get no entries in either map.
            if (clazz.getName().endsWith("]")) continue;
            int p = clazz.getSuperIndex();
            int fieldCount = 0;
            // The walk climbs superclasses until it reaches the first class not in the
            // serializable set. Example: if C extends B extends A, with B serializable and A not,
            // the count is taken from A.
            while (p != 0) {
                if (!serializableClassIds.contains(p)) {
                    fieldCount = graph.getClass(p).getRefFieldCount();
                    break;
                }
                p = graph.getClass(p).getSuperIndex();
            }
            fieldCounts.put(id, fieldCount);
            // Classes with no names get no entry, so acceptsEdge falls back to the field-type rule
            // for them.
            String[] strings = VmObjectReader.readSerialPersistentFieldNames(graph, id);
            if (strings != null) {
                serializableNames.put(id, new HashSet<>(Arrays.asList(strings)));
            }
        }
    }

    @Override
    public boolean acceptsNode(int node) {
        // Class objects are never walked.
        return !graph.isClassObject(node);
    }

    @Override
    public boolean acceptsEdge(int source, int index) {
        int sourceClass = graph.getDominator(source);
        // Array sources accept every slot, including slot 0, before any of the class checks below.
        if (graph.isArrayObject(source)) {
            return true;
        }
        // References out of externalizable classes are all rejected.
        if (fieldClasses.contains(sourceClass)) {
            return false;
        }
        // Slot 0 is not a field, so it is rejected here; field slots start at 1.
        if (index < 1) {
            return false;
        }
        int fieldIndex = index - 1;
        ClassDescriptor sourceDescriptor = graph.getClassOfObject(source);

        // The leading fields that belong to the non-serializable ancestor are rejected. Example:
        // with a count of 2, index 3 gives fieldIndex 2, which passes this check.
        if (fieldIndex < fieldCounts.get(sourceClass)) {
            return false;
        }
        boolean reference = ClassDescriptor.TRANSIENT_FLAG.isReferenceType(sourceDescriptor.getFieldType(fieldIndex));
        // A reference field that is marked excluded in the instance index is accepted before the
        // name check.
        if (reference && graph.getInstanceIndex().isExcludedField(sourceClass, fieldIndex)) return true;
        HashSet<String> strings = serializableNames.get(sourceClass);
        // When names are listed, acceptance depends only on whether the field's name is in that
        // list.
        if (strings != null) {
            return strings.contains(sourceDescriptor.getFieldName(fieldIndex));
        }
        // Without listed names, non-reference fields are accepted and reference fields are
        // rejected.
        return !reference;
    }
}
