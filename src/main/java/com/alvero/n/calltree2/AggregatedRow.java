/*
 * A grouped table row: it holds one long array with the group's key values followed by running
 * totals, plus the set of event row indices merged into the group. accumulate adds one row index
 * to that set and folds the row's values into every slot at or past view.columnCount, leaving the
 * key slots fixed. rowIdFor reads a slot through the view's column-to-index map, and getKey hands
 * out a copy of the array.
 */
package com.alvero.n.calltree2;

import com.alvero.util.collections.IntSet;
import com.alvero.snapshot.AggregateNode;
import com.alvero.snapshot.EventColumn;
import com.alvero.util.ArrayUtil;
import com.alvero.util.Asserts;
import org.jetbrains.annotations.NotNull;

final class AggregatedRow extends Row implements ParentNode {
    /**
     * Indexed by the position that view.columnSet maps each column to; the key slots are then
     * followed by the accumulated slots.
     */
    private final long[] ids;
    final IntSet bits;

    public AggregatedRow(long[] ids) {
        super((ExpandAllListener) null);
        this.ids = ids;
        this.bits = new IntSet();
    }

    @Override
    public IntSet getChildren() {
        return this.bits;
    }

    @Override
    public final boolean containsRow(int row) {
        return this.bits.contains(row);
    }

    @Override
    public long rowIdFor(EventColumn column, CallTreePanel view) {
        // Returns -2 for a column the view has no slot for, instead of indexing the array.
        return !view.columnSet.containsKey(column)?-2L:this.ids[view.columnSet.get(column)];
    }

    @NotNull
    @Override
    public final Object getKey() {
        // A copy is returned, so later calls to accumulate change this array without changing a
        // key already handed out.
        return ArrayUtil.copyOf(this.ids);
    }

    public final void accumulate(int row, CallTreePanel view) {
        // Each event row may join a group only once; adding it twice would count its values twice.
        if(this.bits.contains(row)) {
            Asserts.fail();
        }

        this.bits.add(row);
        // Key columns come first and are left as they are; the remaining columns are summed or combined.
        view.columnSet.forEachEntry((column, index) -> {
            if(index < view.columnCount) {
                return true;
            } else {
                if(column.isHiddenColumn()) {
                    this.ids[index] = AggregateNode.combine(((AggregateNode)column).aggregate, this.ids[index], column.getValue(row));
                } else {
                    this.ids[index] += column.getValue(row);
                }

                return true;
            }
        });
    }
}
