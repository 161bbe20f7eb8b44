/*
 * Value bar for byte sizes. A CollectionGroup row shows its totalBytes. An IndexPair row whose
 * target is -1 shows the size of the ChainNode stored under its source id in the owner's entries.
 */
package com.alvero.inspections;

import com.alvero.heap.model.Columns;
import com.alvero.heap.model.IndexPair;
import com.alvero.ui.ValueBar;
import com.alvero.util.Assertions;

class PathNodeSelector extends ValueBar {

    final CollectionOverheadRun owner;

    /**
     * @param owner a {@link CollectionOverheadRun} object.
     */
    public PathNodeSelector(CollectionOverheadRun owner) {
        this.owner = owner;
    }

    /**
     * @param node a {@link Columns} object.
     */
    protected void selectNode(Columns node) {
        if (node == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        if (node instanceof CollectionGroup){
            setValue(((CollectionGroup)node).totalBytes);
        } else if (node instanceof IndexPair && ((IndexPair)node).getTarget() == -1){
            ChainNode chainNode = this.owner.owner.entries.get(((IndexPair)node).getSource());
            // When no chain node is stored for that source, the bar keeps its previous value.
            if (chainNode != null) {
                setValue(chainNode.size);
            }
        } else {
            // Reached for every other node, including an IndexPair whose target is not -1, whereas
            // NativeMemorySelector simply skips such a pair.
            Assertions.unreachable();

        }


    }

    @Override
    protected void update(Object node) {
        if (node == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        selectNode((Columns) node);
    }
}
