/*
 * Turns lists of heap object ids into tree rows. Up to 500 ids become one row each, while larger
 * lists are sorted and grouped into ObjectRange rows of at most 500 objects, each carrying their
 * summed shallow size. addElements decides whether a node's existing children can be regrouped
 * this way.
 */
package com.alvero.explorer.outgoing;

import com.alvero.heap.model.ClassDescriptor;
import com.alvero.heap.model.Columns;
import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.IndexPair;
import com.alvero.ui.RichTextBuilder;
import com.alvero.n.allocations.AbstractNode;
import com.alvero.util.Assertions;
import com.alvero.util.ArrayUtil;

import java.util.ArrayList;

public final class ElementChunks {

    private static final int CHUNK_SIZE = 500;

    /**
     * Each id becomes IndexPair(id, -1); a target of -1 tells the renderer to draw the object
     * itself rather than a field slot.
     */
    public static void addAllIds(ArrayList<Columns> refs, int objects[]) {
        for (int id : objects)
            refs.add(new IndexPair(id, -1));
    }

    public static void addChunked(ArrayList<Columns> refs, HeapSnapshot heap, int[] objects) {
        if (objects.length <= CHUNK_SIZE) {
            addAllIds(refs, objects);
            return;
        }

        // classes are sorted by name, other objects by shallow size descending
        boolean sort = true;
        for (int id : objects) {
            if (!heap.isClassObject(id))
                sort = false;
        }
        // Sorts the caller's array in place, and every ObjectRange then refers to slices of that
        // reordered array.
        ArrayUtil.sort(objects, 0, objects.length, sort ? (x, y) -> {
            ClassDescriptor d1 = heap.getClass(x);
            ClassDescriptor d2 = heap.getClass(y);
            return d1.getName().compareToIgnoreCase(d2.getName());
        } : (x, y) ->
                Assertions.compare(heap.getShallowSize(y), heap.getShallowSize(x)));

        // The +1 covers a trailing partial chunk, and when the length is an exact multiple of 500
        // the extra pass hits the break. Example: 1201 ids give 3 chunks of 500, 500 and 201,
        // titled 1 to 500, 501 to 1000 and 1001 to 1201.
        int chunks = objects.length / CHUNK_SIZE + 1;
        for (int chunk = 0; chunk < chunks; chunk++) {
            int start = chunk * CHUNK_SIZE;
            if (start >= objects.length)
                break;

            int count = Math.min(CHUNK_SIZE, objects.length - chunk * CHUNK_SIZE);
            long size = 0;
            for (int i = start; i < start + count; i++) {
                size += heap.getShallowSize(objects[i]);
            }
            RichTextBuilder title = new RichTextBuilder("Objects from " + (start + 1) + " to " + (start + count));
            title.setIndent(start);
            refs.add(new ObjectRange(title, objects, start, count, size));
        }
    }

    public static void addElements(ArrayList<Columns> elements, HeapSnapshot heap, AbstractNode parent) {
        int childCount = parent.childCount();

        boolean small = true;
        if (childCount > CHUNK_SIZE) {
            for (int i = parent.childCount() - 1; i >= 0; i--) {
                if (!(parent.getChild(i) instanceof IndexPair)) {
                    small = false;
                    break;
                }
            }
        }

        // Regrouping only happens when every child is an IndexPair, because only their source ids
        // are kept; otherwise the children are copied in reverse index order.
        if (childCount > CHUNK_SIZE && small) {
            int ids[] = new int[childCount];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = ((IndexPair) parent.getChild(i)).getSource();
            }
            addChunked(elements, heap, ids);
        } else {
            for (int i = parent.childCount() - 1; i >= 0; i--) {
                elements.add(parent.getChild(i));
            }
        }
    }
}
