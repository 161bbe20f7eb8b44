/*
 * Renders one measure column of the call tree. For each row it takes values[measureIndex] and sets
 * it along with the metric's unit weight. For counting metrics with the filter bar hidden, it also
 * sets a total for the bar. Some rows are left blank, depending on the metric kind and the row
 * type.
 */
package com.alvero.calltree;

import com.alvero.snapshot.CallFrame;
import com.alvero.snapshot.ProfileMetric;
import com.alvero.snapshot.ProfileThread;
import com.alvero.snapshot.ValueKind;
import com.alvero.database.TechnologyRef;
import com.alvero.heap.model.AvgGcedSizeColumn;
import com.alvero.ui.AbstractSeriesView;
import com.alvero.ui.CostType;
import com.alvero.n.calltree2.SamplesSeries;
import com.alvero.n.allocations.EmptyHolder;

final class MeasureRowAction extends AbstractSeriesView {
    private final int measureIndex;
    final CallTreeModel owner;

    public MeasureRowAction(CallTreeModel owner, int measureIndex, ProfileMetric metric) {
        super(metric);
        if (metric == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        this.owner = owner;
        this.measureIndex = measureIndex;
    }

    @Override
    protected void handle(RowData row) {
        if (row == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        ProfileMetric metric = owner.measures[measureIndex];
        ValueKind kind = metric.getKind();
        // Thread rows and the root frame row show nothing for invocation counts, for averages
        // other than AvgGcedSizeColumn, and for own weights; every other combination is rendered.
        if (!(kind == ValueKind.CPU_INVOCATION_COUNT
                || ((kind == ValueKind.AVERAGE) && !(metric instanceof AvgGcedSizeColumn))
                || (kind == ValueKind.OWN_WEIGHT))
                || !((row.data instanceof ProfileThread)
                || ((row.data instanceof CallFrame) && ((CallFrame) row.data).isRoot()))) {
            // The row for objects without an allocator frame also stays blank for own-weight
            // metrics.
            if (!(row.data instanceof EmptyHolder) || kind != ValueKind.OWN_WEIGHT) {

                setValue(row.values[measureIndex], metric.getUnitWeight());
                this.updateDetails(details, row, owner.context.snapshot, metric);
                if (!owner.context.showFilterBar && metric.isCounting()) {
                    // The object row and SamplesSeries event rows show a value but no total.
                    if (row.data instanceof EmptyHolder) {
                        clearTotal();
                    } else {
                        if (metric instanceof SamplesSeries && row.data instanceof TechnologyRef) {
                            clearTotal();
                        } else {
                            if (CallTreeView2.HIDE_THREAD_BAR && !owner.context.hideInvisible
                                    && owner.context.selection == CostType.CPU && row.data instanceof ProfileThread) {
                                hideBar();
                            }

                            long totalNum;
                            // In per-thread CPU mode the total is the thread's value at root frame
                            // 0; otherwise it is the snapshot-wide value at frame 0.
                            if (!owner.context.hideInvisible && owner.context.selection == CostType.CPU) {
                                totalNum = metric.valueFor(row.source, 0);
                            } else {
                                totalNum = metric.valueAt(0);
                            }

                            if (metric.isCounting()) {
                                // The total is divided by the unit weight; for example, 5000 with
                                // a weight of 1000 gives 5.
                                this.setTotal(totalNum / metric.getUnitWeight());
                            }
                        }
                    }
                }
            }
        }
    }
}
