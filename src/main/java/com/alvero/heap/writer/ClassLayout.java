/*
 * Computes a class's flattened field-type list and instance size on demand. The constructor only
 * stores the class's own HPROF type codes. resolve then looks up the superclass layout in
 * owner.layoutsById, resolves it first and appends its list, so the chain up to the root class is
 * resolved lazily and only once.
 */
package com.alvero.heap.writer;

import com.alvero.util.collections.IntArrayValue;
import com.alvero.heap.model.JavaTypes;
import com.alvero.util.Asserts;

/**
 * Field layout of one class. After resolve, refs holds this class's types first and then the
 * superclass's, in the order of an instance record, and size is the instance size in output bytes.
 */
final class ClassLayout {
    final IntArrayValue refs;
    final long parentId;
    /**
     * Holds the class's own field type codes as given; resolve copies them into refs, and nothing
     * else here reads them.
     */
    private final IntArrayValue pending;
    private boolean resolved;
    /**
     * Starts at 0 and is summed only inside resolve, so it is valid only after resolve has run.
     */
    int size;
    final HprofConverter owner;

    /**
     * cls is the superclass ID; 0 means there is none.
     */
    public ClassLayout(HprofConverter owner, int cls, IntArrayValue refs2) {
        if (refs2 == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        this.owner = owner;
        this.refs = new IntArrayValue();
        this.parentId = cls;
        this.pending = refs2;
    }

    public void resolve() {
        if (this.resolved) {
            return;
        }
        // Set before recursing, so later calls return at once.
        this.resolved = true;
        this.refs.addAll(this.pending);
        if (this.parentId != 0) {
            // The superclass must already have a layout in owner.layoutsById; a missing one
            // reaches Asserts.fail.
            ClassLayout target = this.owner.layoutsById.get(this.parentId);
            if (target == null) {
                Asserts.fail();
            }
            target.resolve();
            // The superclass types are appended after this class's own, so own [10] with
            // superclass [2, 11] gives refs [10, 2, 11], which sums to 4 + 8 + 8 = 20 in 64-bit
            // output.
            this.refs.addAll(target.refs);
        }
        // For example, one 4-byte field plus one ID in 64-bit output gives 4 + 8 = 12.
        for (int i = 0; i < this.refs.size(); i++) {
            this.size += sizeOf(this.refs.get(i));
        }
    }

    private int sizeOf(int type) {
        // Code 2 is an object id, sized by the output id width; other codes go to
        // JavaTypes.getSize, which throws for a code it does not know.
        if (type == 2) {
            return this.owner.is64Bit ? 8 : 4;
        }
        return JavaTypes.getSize(this.owner.snapshot, type);
    }
}
