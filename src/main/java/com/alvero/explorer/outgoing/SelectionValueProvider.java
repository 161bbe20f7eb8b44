/*
 * Answers context lookups for the explorer tree from its single selected row. It returns a value
 * only when the row has the type the key expects, and null otherwise. VIEW_SET is the exception:
 * it returns the owner's candidate set whatever is selected, and that set is null when the view
 * was built from a node array.
 */
package com.alvero.explorer.outgoing;

import com.alvero.snapshot.MethodProbe;
import com.alvero.heap.model.IndexPair;
import com.alvero.heap.model.ObjectId;
import com.alvero.n.binding.ContextKey;
import com.alvero.n.binding.UiContext;
import com.alvero.n.allocations.AbstractNode;
import com.alvero.inspections.ChunkEntry;

final class SelectionValueProvider extends UiContext {
    final OutgoingReferences owner;

    private SelectionValueProvider(OutgoingReferences owner) {
        super();
        this.owner = owner;
    }

    @Override
    public Object getValue(ContextKey key) {
        if (key == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else {
            Object value;
            // Each branch reads the selection again, so the answer reflects the row selected at
            // the moment of the call.
            if (ContextKey.PATH_ELEMENT == key) {
                value = owner.tree.getSingleSelected();
                return value instanceof IndexPair ? value : null;
            } else if (ContextKey.FIELD_INFO == key) {
                value = owner.tree.getSingleSelected();
                return value instanceof PrimitiveElement ? ((PrimitiveElement)value).field : null;
            } else if (ContextKey.MEM_OBJECT == key) {
                value = owner.tree.getSingleSelected();
                // A reference row is resolved through toObjectId, so a slot row yields the object
                // it points to, not the holder.
                return !(value instanceof IndexPair) ? null : new ObjectId(OutgoingReferences.toObjectId((IndexPair)value, owner.heap));
            } else if (ContextKey.MEM_OBJECT_GROUP == key) {
                value = owner.tree.getSingleSelected();
                return !(value instanceof ObjectRange) ? null : ((ObjectRange)value).newSource();
            } else if (ContextKey.METHOD == key) {
                value = owner.tree.getSingleSelected();
                if (!(value instanceof AbstractNode)) {
                    return null;
                } else {
                    // Only nodes whose payload is a MethodProbe answer METHOD; every other node
                    // gives null.
                    Object payload = ((AbstractNode)value).getPayload();
                    if (!(payload instanceof MethodProbe)) {
                        return null;
                    } else {
                        return payload;
                    }
                }
            } else if (ContextKey.VIEW_SET == key) {
                return owner.candidates;
            } else if (ContextKey.CLASS_NAME_OBJ == key) {
                value = owner.tree.getSingleSelected();
                return value instanceof ChunkEntry ? ((ChunkEntry)value).getSource() : null;
            } else {
                return null;
            }
        }
    }

    /**
     * Package-visible constructor used by initView, which passes null for the field.
     */
    SelectionValueProvider(OutgoingReferences owner, ObjectSearchField field) {
        this(owner);
    }
}
