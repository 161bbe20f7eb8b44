/*
 * Computes the instance layout and aligned instance size of one class from per-field lists parsed
 * out of a heap snapshot. setLayout stores four per-field lists and works out the running byte
 * offset of each field. computeSize first finishes the superclass, found through
 * layout.classesById. It then copies the superclass's accumulated lists, appends this class's own
 * lists and packs this class's field sizes into the inherited spare bytes or the instance size.
 * The finished flag makes later calls return at once, so a superclass shared by many subclasses is
 * computed once; any list setLayout never supplied is logged and treated as empty.
 */
package com.alvero.heap.writer;

import com.alvero.util.collections.IntArrayValue;
import com.alvero.util.collections.IntProcedure;
import com.alvero.util.collections.LongList;
import com.alvero.util.Asserts;
import com.alvero.util.Log;

public final class ClassSizer {
    private LongList nRefMask;
    private IntArrayValue mRefs;
    private IntArrayValue tSizes;
    private IntArrayValue oRefs;
    /**
     * Set on entry to computeSize, before the superclass is visited, so repeated calls from
     * subclasses do nothing.
     */
    private boolean finished;
    /**
     * computeSize fills these four lists with superclass entries first, then this class's
     * nRefMask, mRefs, tSizes and oRefs, in that order.
     */
    final LongList directRefs;
    final IntArrayValue fieldOffsets;
    final IntArrayValue refOffsets;
    final IntArrayValue extraOffsets;
    /**
     * Zero means no superclass, and size then starts from objectHeaderSize.
     */
    long superOid;
    final String className;
    /**
     * Spare bytes a subclass's computeSize starts from as spt; after computeSize it holds the
     * inherited value, 0 or 4.
     */
    int extraSlots;
    int arrayLikeCount;
    long size;
    /**
     * Sum of valueSize over tSizes, set by setLayout and used to shift inherited extra offsets.
     */
    private int fieldsTotal;
    final HprofSnapshotLoader layout;

    public ClassSizer(HprofSnapshotLoader layout, String className) {
        if (className == null)
            throw new IllegalArgumentException("Parameter 1 must not be null"); // $NON-NLS-1$
        this.layout = layout;
        directRefs = new LongList();
        fieldOffsets = new IntArrayValue();
        refOffsets = new IntArrayValue();
        extraOffsets = new IntArrayValue();
        // Slashes become dots after toJavaTypeName, and the result appears in the missing-list
        // warnings.
        this.className = HprofSnapshotLoader.toJavaTypeName(className).replace('/', '.');
    }

    public void setLayout(LongList nRefMask, IntArrayValue mRefs, IntArrayValue tSizes,
                          long superClassId) {
        if (nRefMask == null)
            throw new IllegalArgumentException("Parameter 1 must not be null"); // $NON-NLS-1$
        if (mRefs == null)
            throw new IllegalArgumentException("Parameter 2 must not be null"); // $NON-NLS-1$
        if (tSizes == null)
            throw new IllegalArgumentException("Parameter 3 must not be null"); // $NON-NLS-1$

        // nRefMask and tSizes must have one entry per field each.
        if (nRefMask.size() != tSizes.size())
            Asserts.fail();
        superOid = superClassId;
        this.nRefMask = nRefMask;
        this.mRefs = mRefs;
        this.tSizes = tSizes;
        // Each oRefs entry is the running total before that field; for valueSize results 4, 8 and
        // 1 the entries are 0, 4 and 12, and fieldsTotal ends at 13.
        oRefs = new IntArrayValue(this.tSizes.size());
        int offset = 0;
        for (int i = 0; i < this.tSizes.size(); i++) {
            oRefs.add(offset);
            offset += this.layout.valueSize(this.tSizes.get(i));
        }
        fieldsTotal = offset;
    }

    public void computeSize() {
        if (finished)
            return;
        finished = true;

        int spt = 0;
        if (superOid != 0) {
            // A superclass id that was never registered means the file is inconsistent.
            ClassSizer superClass = layout.classesById.get(superOid);
            if (superClass == null)
                throw layout.newCorruptFileException();
            // Recursion up the chain stops at a class with superOid 0 or one already finished.
            superClass.computeSize();
            directRefs.addAll(superClass.directRefs);
            fieldOffsets.addAll(superClass.fieldOffsets);
            refOffsets.addAll(superClass.refOffsets);
            size = superClass.size;
            spt = superClass.extraSlots;
            // Inherited extra offsets are moved past this class's fields; with fieldsTotal 12, a
            // superclass offset of 0 becomes 12.
            for (int i = 0; i < superClass.extraOffsets.size(); i++)
                extraOffsets.add(fieldsTotal + superClass.extraOffsets.get(i));
        } else
            size = layout.objectHeaderSize();
        // A list setLayout never supplied is replaced by an empty one, so the steps below still
        // run.
        if (nRefMask == null) {
            Log.info("warning: missing oif-n for " + className);
            nRefMask = LongList.EMPTY;
        } else
            directRefs.addAll(nRefMask);
        if (mRefs == null) {
            Log.info("warning: missing oif-m for " + className);
            mRefs = IntArrayValue.EMPTY;
        } else
            fieldOffsets.addAll(mRefs);
        if (tSizes == null) {
            Log.info("warning: missing oif-t for " + className);
            tSizes = IntArrayValue.EMPTY;
        } else
            refOffsets.addAll(tSizes);
        if (oRefs == null) {
            Log.info("warning: missing oif-o for " + className);
            oRefs = IntArrayValue.EMPTY;
        } else
            extraOffsets.addAll(oRefs);
        // counts the entries of type 2
        refOffsets.forEach((IntProcedure) t -> {
            if (t == 2)
                ++arrayLikeCount;
            return true;
        });
        // Fields are taken from last to first; a field fits into the spare bytes unless it is
        // larger than them or ids are 8 bytes and uncompressed. With spt 4 and sizes 4 then 8, the
        // 8 is added to size and the 4 then uses up spt.
        for (int i = tSizes.size() - 1; i >= 0; i--) {
            int fieldSize = layout.fieldSize(tSizes.get(i));
            if ((layout.bigIds && !layout.compressedIds) || fieldSize > spt)
                size += fieldSize;
            else
                spt -= fieldSize;
        }
        // A class with no fields of its own passes the inherited spare bytes on unchanged;
        // otherwise only alignment padding of at least 4 leaves 4 spare.
        if (tSizes.isEmpty()) {
            extraSlots = spt;
        } else {
            long padding = HprofSnapshotLoader.alignSize(size) - size;
            if (padding >= 4)
                extraSlots = 4;
        }

        // With compressed ids and nothing added beyond the header, the size is fixed at 16 with 4
        // spare bytes instead of being aligned.
        if (layout.compressedIds && size == layout.objectHeaderSize()) {
            size = 16;
            extraSlots = 4;
        } else
            size = HprofSnapshotLoader.alignSize(size);
    }
}
