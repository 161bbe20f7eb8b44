/*
 * Builds a two-level allocation tree from the snapshot. Each allocation point with a recorded
 * object count becomes a method node, and these nodes are grouped under one root per class of the
 * created objects. collectGroups runs on every root request: it resets duration and totalBytes,
 * then fills each group's children and total. childrenOf then serves the stored children, and only
 * group nodes have any. The constructor defines three columns: label, per-second rate and object
 * count; the last two share one count comparator.
 */
package com.alvero.calltree;

import com.alvero.core.ClassRef;
import com.alvero.snapshot.PackedIds;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.treetable.ColumnDefinition;
import com.alvero.treetable.FilteredTreeModel;
import com.alvero.util.Assertions;
import com.alvero.util.StringUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;

class AllocationModel extends FilteredTreeModel {
    protected final SnapshotDatabase session;
    /**
     * Allocation recording length in seconds, kept at 1 or more by collectGroups.
     */
    long duration;
    /**
     * Sum of the getCount values of all method nodes built by the latest collectGroups run.
     */
    long totalBytes;

    public AllocationModel(SnapshotDatabase session) {
        super(TreeNode.EMPTY);
        if (session == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        this.session = session;
        ArrayList<ColumnDefinition> columns = new ArrayList<ColumnDefinition>();

        ColumnDefinition totalObjectsColumn = new ColumnDefinition<>("Allocation", Comparator.comparing(TreeNode::getLabel), new CallTreeNodeRenderer(this, null), "Classes of created objects and methods where the objects were created");
        totalObjectsColumn.preferredWidth = 1;
        totalObjectsColumn.sortOrder = 1;
        columns.add(totalObjectsColumn);
        // Both count columns sort by each node's getCount for this session.
        Comparator<TreeNode> countComparator = (o1, o2) -> Assertions.compare(o1.getCount(session), o2.getCount(session));
        columns.add(new ColumnDefinition("Object/s (avg.)", countComparator, new CountCellRenderer(this), "Average number of objects created per second during this allocation recording session\n" +
                "(i.e. the number of objects divided by the session duration)"));
        columns.add(new ColumnDefinition("Objects Created", countComparator, new ValueShareCellRenderer(this), "Number of objects created (not exact)"));
        setColumns(columns, 2);
    }

    protected TreeNode[] collectGroups() {
        // A recording of 0 seconds counts as 1. This value is recomputed on every rebuild,
        // together with totalBytes, which is reset before summing.
        duration = Math.max(1, session.getAllocationRecordingSeconds());
        totalBytes = 0;

        final ArrayList<MethodTreeNode> roots = new ArrayList<MethodTreeNode>();
        // Returning true from the visitor keeps the iteration going, including after a skipped
        // entry.
        session.allocObjectCounts.forEachEntry((objectId, count) -> {
            // The allocation point packs a string id for the class name into its high int and a
            // method id into its low int. A value of 0 means there is no point, and the entry is
            // skipped.
            long cur = session.allocPoints.get(objectId);
            if (cur == 0) {
                return true;
            }
            // Falls back to "unknown" when the string id has no text.
            ClassRef aClass = new ClassRef(session, StringUtils.orDefault(session.getStringById(PackedIds.highInt(cur)), "unknown"));
            int methodId = PackedIds.lowInt(cur);
            ArrayList<MethodTreeNode> row = roots;
            MethodTreeNode rootMethod = new MethodTreeNode(objectId, aClass, session.getMethodName(methodId), session.getMethodSignature(methodId));
            row.add(rootMethod);
            totalBytes += rootMethod.getCount(session);
            return true;
        });

        // Groups by ClassRef through a HashMap, so two method nodes share a group only when their
        // ClassRefs are equal by equals and hashCode. Group order follows HashMap iteration, not
        // allocation order.
        HashMap<ClassRef, RootTreeNode> decompositions = new HashMap<ClassRef, RootTreeNode>();

        for (MethodTreeNode rootMethod : roots) {
            ClassRef aClass = rootMethod.owner;
            RootTreeNode decomposition = decompositions.get(aClass);
            if (decomposition == null) {
                decomposition = new RootTreeNode(aClass);
                decompositions.put(aClass, decomposition);
            }
            decomposition.children.add(rootMethod);
            // The group total is the sum of its children's counts; for example, children with 40
            // and 60 give 100.
            decomposition.total += rootMethod.getCount(session);
        }
        TreeNode[] groups = decompositions.values().toArray(TreeNode.EMPTY);
        if (groups == null) {
            throw new IllegalStateException("Method must not return null");
        } else {
            return groups;
        }
    }

    protected final TreeNode[] childrenOf(TreeNode element) {
        if (element == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else {
            // Only group nodes have children; method nodes are leaves.
            if (element instanceof RootTreeNode) {
                TreeNode[] children = ((RootTreeNode) element).children.toArray(TreeNode.EMPTY);
                if (children != null) {
                    return children;
                }
            } else {
                TreeNode[] empty = TreeNode.EMPTY;
                if (empty != null) {
                    return empty;
                }
            }

            throw new IllegalStateException("Method must not return null");
        }
    }

    @Override
    protected Object[] computeChildren(Object element) {
        if (element == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else {
            TreeNode[] children = this.childrenOf((TreeNode) element);
            if (children == null) {
                throw new IllegalStateException("Method must not return null");
            } else {
                return children;
            }
        }
    }

    /**
     * Every root request rebuilds the groups from the session.
     */
    @Override
    protected Object[] getRoots() {
        TreeNode[] groups = this.collectGroups();
        if (groups == null) {
            throw new IllegalStateException("Method must not return null");
        } else {
            return groups;
        }
    }
}
