/*
 * Builds a call table or tree from the snapshot's refs for one probe set. Every request for the
 * roots rebuilds the CallNodes from the database, and when grouped is on it wraps them in one
 * MethodGroupNode per CallType. CallNodes are leaves, and a group's children are its stored array.
 * buildNodes also refreshes totalTime, which TimeColumn reads as the bar total. The columns and
 * the LongCallFilter that setHotOnly toggles are wired in the constructor.
 */
package com.alvero.n.calltree;


import com.alvero.util.collections.ChainedHashMap;
import com.alvero.snapshot.DataSourceType;
import com.alvero.snapshot.MethodProbe;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.database.CallType;
import com.alvero.database.TechnologyRef;
import com.alvero.treetable.ColumnDefinition;
import com.alvero.treetable.FilteredTreeModel;
import com.alvero.util.Asserts;
import com.alvero.util.CollectionUtils;
import com.alvero.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class CallTreeModel extends FilteredTreeModel {
    final SnapshotDatabase session;
    private final DataSourceType probeSet;
    /**
     * When true, refs whose selected flag is false are left out of the rows.
     */
    boolean filtering;
    /**
     * Switches the roots between plain CallNodes and MethodGroupNodes. OpenNodeAction also reads
     * it to choose how a row is rendered.
     */
    boolean grouped;
    /**
     * While false, refs of highlighted technologies and refs whose probe name matches "prepare"
     * are dropped.
     */
    boolean allowPrepare;
    /**
     * The sum of the kept refs' count from the last build. It is shared by every row as the time
     * bar's total.
     */
    long totalTime;

    public CallTreeModel(SnapshotDatabase session, DataSourceType probeSet) {
        super(TreeNode.EMPTY, new LongCallFilter());
        this.session = session;
        this.probeSet = probeSet;
        this.filtering = true;
        ArrayList<ColumnDefinition> columns = new ArrayList<ColumnDefinition>();
        columns.add(new ColumnDefinition("Call", new NameComparator(), new OpenNodeAction(this)));
        columns.add(new ColumnDefinition("Time (ms)", new TimeComparator(), new TimeColumn(this), "Elapsed time in milliseconds"));
        columns.add(new ColumnDefinition("Avg. (ms)", new AverageTimeComparator(), new AverageTimeColumn(), "Average time per invocation"));
        columns.add(new ColumnDefinition("Count", new CountComparator(), new CountColumn(), "Invocation count"));
        setColumns(columns, 1);
    }

    protected TreeNode[] rootNodes() {
        return computeNodes(null);
    }

    protected TreeNode[] childNodes(TreeNode parent) {
        return computeNodes(parent);
    }

    /**
     * Dispatches on the parent: a group yields its own children, a CallNode yields none, and null
     * (the roots) triggers a fresh build.
     */
    private TreeNode[] computeNodes(Object value) {
        if (value instanceof MethodGroupNode) {
            return ((MethodGroupNode) value).children;
        } else if (value instanceof CallNode) {
            return TreeNode.EMPTY;
        } else if (!grouped) {
            return buildNodes();
        } else {
            // Each CallNode is put into the list for its method. Groups come out in HashMap order,
            // and the column comparators set the displayed order.
            HashMap<CallType, ArrayList<CallNode>> groups = new HashMap<CallType, ArrayList<CallNode>>();
            TreeNode[] nodes = buildNodes();
            for (int i = 0, n = nodes.length; i < n; ++i) {
                CallNode node = (CallNode) nodes[i];
                CollectionUtils.getOrCreateList(groups, node.method).add(node);
            }
            MethodGroupNode[] groupNodes = new MethodGroupNode[groups.size()];
            int index = 0;
            for (Map.Entry<CallType, ArrayList<CallNode>> entry : groups.entrySet()) {
                CallType method = entry.getKey();
                ArrayList<CallNode> children = entry.getValue();
                // The group's time is the sum of its children's totals, so children with 400 and
                // 700 give a group with 1100.
                long totalTime = 0;
                for (CallNode child : children) {
                    totalTime += child.totalTime;
                }
                groupNodes[index++] = new MethodGroupNode(method, children.toArray(new CallNode[0]), totalTime);
            }
            return groupNodes;
        }
    }

    /**
     * Folds all refs of the probe set into CallNodes keyed by ref, using map equality, and records
     * the grand total as it goes.
     */
    private TreeNode[] buildNodes() {
        HashMap<TechnologyRef, CallNode> nodeMap = new HashMap<TechnologyRef, CallNode>();
        SnapshotDatabase session = this.session;
        ArrayList<TechnologyRef> entries = session.getRefs(probeSet);
        boolean filterPrepare = !allowPrepare;
        // Per method probe: whether its name matches "prepare"
        ChainedHashMap<MethodProbe, Boolean> prepareCache = new ChainedHashMap<MethodProbe, Boolean>();
        // The first pass tests each distinct probe's name once. The get check skips probes that
        // are already cached, and refs with no probe are skipped.
        if (filterPrepare) {
            for (TechnologyRef entry : entries) {
                MethodProbe probe = session.getMethodOrNull(entry.id);
                if (probe == null || prepareCache.get(probe) != null) { continue; }
                prepareCache.put(probe, Boolean.valueOf(StringUtils.matches(probe.getName(), "prepare")));
            }
        }
        long total = 0;
        for (TechnologyRef entry : entries) {
            if (filtering && !entry.selected) { continue; }
            // Boolean.TRUE.equals treats a missing cache entry as "no match", so such refs are
            // kept.
            if (filterPrepare && (entry.getTechnology().isHighlighted() || Boolean.TRUE.equals(prepareCache.get(session.getMethodOrNull(entry.id))))) { continue; }
            String name = entry.name;
            CallNode node = nodeMap.get(entry);
            if (node == null) {
                node = new CallNode(name, entry.getTechnology());
                nodeMap.put(entry, node);
            }
            // SnapshotDatabase sums the time in the ref's count and the calls in its totalTime.
            node.count += entry.totalTime;
            node.totalTime += entry.count;
            total += entry.count;
            node.counts.add(entry.id);
            // The row keeps the status of the ref with the greatest lastTime. With lastTime 50 and
            // then 30, the first ref's status stays, provided it is not 0.
            if (node.line == 0 || entry.lastTime > node.maxTime) {
                node.line = entry.status;
                node.maxTime = entry.lastTime;
            }
        }
        totalTime = total;
        // Passing the zero-length EMPTY makes toArray allocate a TreeNode array of the right size.
        return nodeMap.values().toArray(TreeNode.EMPTY);
    }

    public void setHotOnly(boolean hotOnly) {
        LongCallFilter filter = (LongCallFilter) getFilter();
        // The constructor always installs a LongCallFilter, so this only trips if the filter was
        // replaced or cleared.
        if (filter == null) { Asserts.fail(); }
        filter.hotOnly = hotOnly;
    }

    @Override
    public boolean isReady() {
        return false;
    }

    /**
     * Adapts the Object-based FilteredTreeModel API to the typed root and child builders.
     */
    @Override
    protected Object[] computeChildren(Object node) {
        return childNodes((TreeNode) node);
    }

    @Override
    protected Object[] getRoots() {
        return rootNodes();
    }
}
