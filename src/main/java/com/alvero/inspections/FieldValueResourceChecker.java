/*
 * Decides whether a resource instance is still open by reading one primitive field and comparing
 * it with a fixed value. create resolves the field index once from the class descriptor, so each
 * later check is a single field read per instance.
 */
package com.alvero.inspections;

import com.alvero.heap.model.ClassDescriptor;
import com.alvero.heap.model.HeapSnapshot;

class FieldValueResourceChecker implements ResourceStateChecker {

    final int fieldIndex;
    final int closedValue;

    private FieldValueResourceChecker(final int fieldIndex, final int closedValue) {
        this.fieldIndex = fieldIndex;
        this.closedValue = closedValue;
    }

    /**
     * Returns null when the class has no primitive field of that name, which leaves the class
     * unchecked.
     */
    public static FieldValueResourceChecker create(final ClassDescriptor rootClassId, final int closedValue, final String fieldName) {
        if (rootClassId == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (fieldName == null) {
            throw new IllegalArgumentException("Parameter 3 must not be null");
        }
        // A result of -1 means the class has no primitive field by that name; returning null lets
        // the caller treat the class as having no checker.
        final int fieldIndex = rootClassId.getPrimitiveFieldIndex(fieldName);
        if (fieldIndex == -1) {
            return null;
        }
        return new FieldValueResourceChecker(fieldIndex, closedValue);
    }

    /**
     * @see com.alvero.inspections.ResourceStateChecker#isNotClosedResource(com.alvero.heap.model.HeapSnapshot,
     *      int)
     */
    @Override
    public boolean isNotClosedResource(final HeapSnapshot heap, final int instance) {
        if (heap == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        // The field is read as a long and compared with closedValue widened from int; e.g. with
        // the "closed" field and closedValue 0, an instance whose field reads 0 is reported as not
        // closed.
        final long fieldValue = heap.readPrimitiveField(instance, fieldIndex);
        return fieldValue == closedValue;
    }
}
