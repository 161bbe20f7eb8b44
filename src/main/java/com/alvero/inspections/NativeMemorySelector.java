/*
 * Value bar for the native memory column of the direct-buffers table. It shows either a group's
 * summed bytes or one buffer's bytes read from the heap.
 */
package com.alvero.inspections;

import com.alvero.heap.model.Columns;
import com.alvero.heap.model.IndexPair;
import com.alvero.ui.ValueBar;
import com.alvero.util.Assertions;

class NativeMemorySelector extends ValueBar {

    final DirectBuffersView owner;

    /**
     * @param owner a {@link DirectBuffersView} object.
     */
    public NativeMemorySelector(DirectBuffersView owner) {
        this.owner = owner;
    }

    /**
     * @param node a {@link Columns} object.
     */
    protected void selectNativeMemory(Columns node) {
        if (node == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        // A group uses the total summed when its chunk was built, so no heap lookup happens for it
        // here.
        if (node instanceof DirectBufferGroup) {
            this.setValue(((DirectBufferGroup) node).nativeMemory);
        } else if (!(node instanceof IndexPair)) {
            Assertions.unreachable();
        } else if (((IndexPair) node).getTarget() == -1) {
            this.setValue(
                    DirectBufferNodes.nativeBytes(this.owner.heap, ((IndexPair) node).getSource()));
        }
    }

    @Override
    protected void update(Object node) {
        if (node == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        this.selectNativeMemory((Columns) node);
    }
}
