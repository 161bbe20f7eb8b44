/*
 * Lists only the leading method nodes. It builds all nodes from the graph and the columns, sorts
 * them by their first count, largest first, and cuts off the tail.
 */
package com.alvero.calltree;

import com.alvero.snapshot.ProfileMetric;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.ui.CostType;
import com.alvero.util.Assertions;

import java.util.ArrayList;
import java.util.Arrays;

final class TopSelectionModel extends MethodListModel {
    public TopSelectionModel(SnapshotDatabase dataSource, CostType cost, ProfileMetric[] columns) {
        super(dataSource, cost, columns, null, null, false, new AcceptFilter(columns));
    }

    @Override
    protected SourcePoint[] computeNodes() {
        SourcePoint[] result = buildPoints(graph, columns3, null, true, settings);
        if (result.length == 0) {
            return result;
        } else {
            // Negating the comparison gives descending order.
            Arrays.sort(result, (o1, o2) -> -Assertions.compare(o1.counts[0], o2.counts[0]));
            // keep nodes with at least 5% of the top value, but no less than the first six
            long num0 = result[0].counts[0] / 20L;
            ArrayList<SourcePoint> topNodes = new ArrayList<>();

            for (SourcePoint node : result) {
                if (node.counts[0] < num0 && topNodes.size() > 5) {
                    break;
                }
                topNodes.add(node);
            }

            return topNodes.toArray(new SourcePoint[0]);
        }
    }
}
