/*
 * Draws each row of the outgoing-references tree according to its type. Nodes render their
 * context, and IndexPair rows show a field segment followed by either self-reference markers or
 * the target object's metrics. Primitive rows show an optional array index and field name followed
 * by "= type value", and action rows show their name as a link. Activating a row runs the row's
 * action.
 */
package com.alvero.explorer.outgoing;

import com.alvero.ThreadLocalBuffers;
import com.alvero.heap.model.Columns;
import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.IndexPair;
import com.alvero.heap.model.JavaTypes;
import com.alvero.ui.NodeRenderer;
import com.alvero.ui.Spacing;
import com.alvero.ui.StyledColor;
import com.alvero.ui.TableListener;
import com.alvero.n.allocations.AbstractNode;
import com.alvero.n.allocations.ActionItem;
import com.alvero.n.allocations.ArrayFormatter;
import com.alvero.treetable.CellRenderState;
import com.alvero.treetable.TreeTable;
import org.jetbrains.annotations.NotNull;

public final class OutgoingRefsRenderer extends NodeRenderer {

    public OutgoingRefsRenderer(@NotNull HeapSnapshot heap) {
        this(heap, null);
    }

    public OutgoingRefsRenderer(@NotNull HeapSnapshot heap, TableListener l) {
        super(heap, true, l);
    }

    @Override
    protected final void configure(@NotNull CellRenderState<? extends Columns> cell) {
        Columns value = cell.value;
        if (value instanceof AbstractNode) {
            ((AbstractNode) value).getContext().appendTo(this);
        } else if (value instanceof IndexPair) {
            IndexPair item = (IndexPair) value;
            int index = item.getSource();
            int field = item.getTarget();
            // A target of -1 marks a plain object row, as created by ElementChunks.addAllIds, so
            // the source id itself is measured.
            if (field != -1) {
                appendSegment(index, field);
                if (item.isValid(graph)) {
                    setAction(" <this>", StyledColor.keyword);
                    setAction(" [Self Reference]", StyledColor.note);
                } else {
                    setAction(" ", normalStyle);
                    int ref = graph.getReference(index, field);
                    // The referenced id is read from the owner's slot, and its metrics are drawn
                    // after the segment.
                    getMetrics(ref);
                }
            } else {
                getMetrics(index);
            }
        } else if (value instanceof PrimitiveElement) {
            PrimitiveElement element = (PrimitiveElement) value;
            int index = element.getOwnerId();
            boolean array = graph.isArrayObject(index);
            if (array) {
                // Only array owners get an index prefix, formatted from the element's position; a
                // field name follows after a separating space.
                StringBuilder b = ThreadLocalBuffers.getStringBuilder();
                ArrayFormatter.appendRange(b, graph, index, element.position);
                setAction(b.toString(), normalStyle);
            }
            if (element.field != null) {
                if (array) {
                    setAction(" ", normalStyle);
                }
                setAction(element.field.getName(), classStyle);
            }
            appendSpacing(Spacing.small);
            setAction("=", normalStyle);

            appendSpacing(Spacing.small);
            setAction(JavaTypes.getTypeName(element.getType()), StyledColor.secondary);

            setAction(" ", normalStyle);
            // The value text itself, including hex and character hints, is appended by
            // PrimitiveElement.describe.
            element.describe(this);
        } else if (value instanceof ActionItem) {
            ActionItem item = (ActionItem) value;
            setAction(item.name, StyledColor.link);
        }
    }

    @Override
    protected void bindData(@NotNull TreeTable<? extends Columns> source, @NotNull Columns value) {
        ((ActionItem) value).action.run();
    }
}
