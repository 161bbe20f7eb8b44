/*
 * Resolves, for one type in a heap snapshot, lists of allowed and forbidden field names into flag
 * arrays indexed by field position, and then answers whether a given field passes. The constructor
 * matches the names once against the class descriptor, and isFieldIncluded only reads the flags.
 * An empty name list becomes null, which means no restriction of that kind.
 */
package com.alvero.query.filter;

import com.alvero.heap.model.ClassDescriptor;
import com.alvero.heap.model.HeapSnapshot;
import com.alvero.util.Asserts;

import org.jetbrains.annotations.NotNull;

public final class FieldVisibility {
    private final int typeId;
    private final boolean[] allowedFields;
    private final boolean[] forbiddenFields;
    
    public FieldVisibility(int typeId, @NotNull String[] allowedFields, @NotNull String[] forbiddenFields, @NotNull HeapSnapshot snapshot) {
        if (allowedFields == null) throw new IllegalArgumentException("Parameter 2 must not be null");
        if (forbiddenFields == null) throw new IllegalArgumentException("Parameter 3 must not be null");
        if (snapshot == null) throw new IllegalArgumentException("Parameter 4 must not be null");
        
        // A type id of zero is rejected before any field matching starts.
        if (typeId == 0) Asserts.fail();
        this.typeId = typeId;

        // matchFields reads typeId to look up the class, so typeId must be assigned on the line
        // above before either list is matched.
        this.allowedFields = matchFields(snapshot, allowedFields);
        this.forbiddenFields = matchFields(snapshot, forbiddenFields);
    }
    
    private boolean[] matchFields(@NotNull HeapSnapshot snapshot, @NotNull String[] fields) {
        if (snapshot == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        if (fields == null) throw new IllegalArgumentException("Parameter 2 must not be null");

        // Null tells isFieldIncluded that there is no restriction: a null allow list lets every
        // field through, and a null forbid list blocks nothing.
        if (fields.length == 0)
            return null;

        ClassDescriptor cls = snapshot.getClass(typeId);
        // Flags are indexed by the descriptor's 0-based field order, and names are compared
        // exactly. Unknown names match nothing, and duplicate names only set the same flag again.
        boolean[] matched = new boolean[cls.getNumFields()];
        for (int f = 0; f < matched.length; ++f) {
            String fieldName = cls.getFieldName(f);

            for (String pattern : fields)
                if (pattern.equals(fieldName)) {
                    matched[f] = true;
                    break;
                }
        }
        return matched;
    }

    public int getTypeId() {
        return typeId;
    }

    /**
     * Checks whether the field with the given index is included with this filter.
     *
     * @param fieldIndex nonpositive values check whether the whole type is included
     */
    public boolean isFieldIncluded(int fieldIndex) {
        // With allowed {"a"} on a type with fields [a, b], isFieldIncluded(0) is false, because an
        // allow list exists. isFieldIncluded(1) maps to flag 0 and is true. isFieldIncluded(2)
        // maps to flag 1 and is false.
        if (fieldIndex < 1)
            return allowedFields == null;

        int index = fieldIndex - 1;
        // When an allow list exists, an index past the end of its flags counts as not allowed.
        // Past the end of the forbid flags, an index counts as not forbidden.
        if (allowedFields != null)
            if (index >= allowedFields.length || !allowedFields[index])
                return false;

        if (forbiddenFields != null && index < forbiddenFields.length && forbiddenFields[index])
            return false;
        return true;
    }
}
