/*
 * Leaf chunk node for one class object of the snapshot, labelled with a header for the class name
 * followed by the rendered label of the class id. It holds exactly one id, reports size 1 and no
 * children, so tables show it as a single row. The hierarchy view reads the class id back through
 * classId.
 */
package com.alvero.inspections;

import com.alvero.deobfuscator.ClassName;
import com.alvero.heap.model.Columns;
import com.alvero.heap.model.HeapSnapshot;
import com.alvero.ui.NodeRenderer;
import com.alvero.ui.RichTextBuilder;
import com.alvero.util.Asserts;

final class ClassNode extends ChunkEntry {
    final int classId;

    /**
     * @param snapshot
     *            Must not be null
     * @param cls
     *            Must not be null
     */
    public ClassNode(final HeapSnapshot snapshot, final ClassName cls, final int clazzId) {
        // The label is built inside the superclass call, before the null checks below can run, so
        // buildSnapshotPath repeats the same checks and a null argument fails there with the same
        // message.
        super(buildSnapshotPath(snapshot, cls, clazzId), new int[] { clazzId }, 0, cls);
        if (snapshot == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (cls == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        this.classId = clazzId;
    }

    /**
     * @param snapshot
     *            Must not be null
     * @param cls
     *            Must not be null
     * @return not-null
     */
    private static RichTextBuilder buildSnapshotPath(final HeapSnapshot snapshot, final ClassName cls,
            final int clazzId) {
        if (snapshot == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (cls == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        final RichTextBuilder result = new RichTextBuilder();
        ChunkEntry.writeHeader(result, cls.getName());
        NodeRenderer.writeNodeLabel(result, snapshot, clazzId);
        return result;
    }

    @Override
    public int getSize() {
        // Size and child count are fixed because the node wraps a single class id and has nothing
        // to expand; getChild therefore rejects every index.
        return 1;
    }

    @Override
    public int childCount() {
        return 0;
    }

    @Override
    public Columns getChild(final int index) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected String describeRange(final int start, final int size) {
        // The source is the class name given at construction; start and size are ignored and the
        // text always names that class.
        final ClassName cls = getSource();
        if (cls == null) {
            Asserts.fail();
        }
        return "Class " + cls.getDisplayName();
    }
}
