/*
 * Tags each row of a class hierarchy tree with the class's serializability: serializable;
 * non-serializable with non-transient fields of its own, shown as a warning; or plain
 * non-serializable. The java.lang.Object row is matched against the id stored in the inspection
 * and gets no tag.
 */
package com.alvero.inspections;

import com.alvero.heap.model.ClassDescriptor;
import com.alvero.heap.model.HeapSnapshot;
import com.alvero.ui.RichLabel;
import com.alvero.ui.Spacing;
import com.alvero.ui.StyledColor;
import com.alvero.ui.TableListener;

public class SerializabilityRenderer implements TableListener {
    final NonSerializableSuperInspection inspection;

    public SerializabilityRenderer(NonSerializableSuperInspection inspection) {
        this.inspection = inspection;
    }

    /**
     * tell user which objects are serializable
     */
    @Override
    public void onStart(final RichLabel r, final HeapSnapshot heap, final int object) {
        if (r == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (heap == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        if (inspection.objectClassIndex == object) {
            return;
        }
        r.addSpacing(Spacing.small);
        // Serializability is read from the snapshot's instance index; the field check runs only
        // for classes that are not serializable.
        if (heap.getInstanceIndex().isSerializable(object)) {
            r.addText("[Serializable]", StyledColor.NORMAL);
        } else if (hasNonTransientFields(heap, object)) {
            r.addText("[Non-Serializable, has non-transient fields]", StyledColor.WARNING);
        } else {
            r.addText("[Non-Serializable]", StyledColor.NORMAL);
        }
    }

    public boolean hasNonTransientFields(final HeapSnapshot heap, final int object) {
        if (heap == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        final ClassDescriptor clazz = heap.getClass(object);
        // A super index of 0 means there is no superclass, so the class is reported as having no
        // fields to check.
        final int superId = clazz.getSuperIndex();
        if (superId == 0) {
            return false;
        }
        final ClassDescriptor superClass = heap.getClass(superId);
        // Checks only the fields past the superclass's count; e.g. a superclass with 2 instance
        // fields and a class with 5 checks indexes 2, 3 and 4.
        for (int i = superClass.getInstanceFieldCount(), n = clazz.getInstanceFieldCount(); i < n; i++) {
            if (!ClassDescriptor.TRANSIENT_FLAG.isTransient(clazz.getInstanceField(i))) {
                return true;
            }
        }
        // Static fields follow the same range rule, and the first non-transient field found ends
        // the search with true.
        for (int i = superClass.getStaticFieldCount(), n = clazz.getStaticFieldCount(); i < n; i++) {
            if (!ClassDescriptor.TRANSIENT_FLAG.isTransient(clazz.getStaticField(i))) {
                return true;
            }
        }
        return false;
    }
}
