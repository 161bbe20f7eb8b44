/*
 * Renders the name cell of explorer rows. Abstract nodes draw their own rich text and named items
 * show their name. A reference pair shows either the object itself or a slot label followed by its
 * owner.
 */
package com.alvero.explorer.outgoing;

import com.alvero.heap.model.Columns;
import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.IndexPair;
import com.alvero.ui.NodeRenderer;
import com.alvero.ui.StyledColor;
import com.alvero.ui.TableListener;
import com.alvero.calltree.NamedItem;
import com.alvero.n.allocations.AbstractNode;
import com.alvero.treetable.CellRenderState;

public final class ReferenceLabeler extends NodeRenderer {
    public ReferenceLabeler(HeapSnapshot heap, TableListener context) {
        // requireHeap runs inside the super call because Java allows no statement before the
        // superclass constructor, and the heap has to be checked before that constructor runs.
        super(requireHeap(heap), false, context);
    }

    private static HeapSnapshot requireHeap(HeapSnapshot heap) {
        if (heap == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        return heap;
    }

    @Override
    protected final void configure(CellRenderState<? extends Columns> state) {
        if (state == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        Columns value = state.value;
        if (value instanceof AbstractNode) {
            ((AbstractNode) value).getContext().renderTo(this);
        } else if (value instanceof IndexPair) {
            IndexPair ref = (IndexPair) value;
            int source = ref.getSource();
            int target = ref.getTarget();
            // A target other than -1 is a slot inside source. The slot label is written first,
            // then either a self-reference note or " of " followed by the source's text. Target -1
            // is a top-level object row, which shows only the source.
            if (target != -1) {
                appendSegment(source, target);
                if (ref.isValid(graph)) {
                    append(" [Self Reference]", StyledColor.ANNOTATION);
                } else {
                    append(" of ", normalStyle);
                    getMetrics(source);
                }
            } else {
                getMetrics(source);
            }
        } else if (value instanceof NamedItem) {
            appendText(((NamedItem) value).getName());
        }
    }

}
