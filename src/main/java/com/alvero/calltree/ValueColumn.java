package com.alvero.calltree;

import com.alvero.snapshot.OwnValueMetric;
import com.alvero.snapshot.ProfileMetric;
import com.alvero.ui.AbstractSeriesView;
import com.alvero.util.ArrayUtil;
import com.alvero.util.Asserts;
import org.jetbrains.annotations.NotNull;

final class ValueColumn extends AbstractSeriesView {
    private final ProfileMetric metric;
    private final int metricIndex;
    /** The column whose root value is the total: for an own value, the column it is the own part of. */
    private final int totalIndex;
    @NotNull
    final MergedTreeModel model;

    public ValueColumn(MergedTreeModel model, @NotNull ProfileMetric metric, int metricIndex) {
        super(metric);
        if (metric == null) throw new IllegalArgumentException("Parameter 1 must not be null");

        this.model = model;
        // The index must name this metric in the model's list, because handle reads node values
        // and model totals by it.
        if (model.metrics[metricIndex] != metric) Asserts.fail();

        this.metric = metric;
        this.metricIndex = metricIndex;
        int total = metric instanceof OwnValueMetric ? ArrayUtil.indexOf(model.metrics, ((OwnValueMetric) metric).metric) : -1;
        this.totalIndex = total != -1 ? total : metricIndex;
    }

    @Override
    protected void handle(@NotNull RowData node) {
        if (node == null) throw new IllegalArgumentException("Parameter 1 must not be null");

        long w = metric.getUnitWeight();
        setValue(node.values[metricIndex], w);
        appendRange(output, node, model.tree, metric);
        // The total is the root count of the same merged tree, chosen by the method index
        // and divided by the unit weight, which must not be zero; an own value's share is taken
        // against the root's total value.
        if (metric.isCounting()) setTotal(model.values[((SourcePoint) node.data).methodIndex][totalIndex] / w);
    }

}
