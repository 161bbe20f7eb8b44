/*
 * Adapts the inspection groups to the tree-table model: the groups are the roots, each group's
 * inspections are its children, and any other node has no children. It defines two columns, the
 * name column drawn by NodeNameRenderer and the problem-count column drawn by
 * ProblemCountRenderer. Each column's comparator returns 0 for every pair, so all rows compare as
 * equal.
 */
package com.alvero.n.inspection_view;

import com.alvero.treetable.ColumnDefinition;
import com.alvero.treetable.FilteredTreeModel;

import java.util.ArrayList;

final class InspectionTreeModel extends FilteredTreeModel {
    private final InspectionGroup[] groups;

    public InspectionTreeModel(InspectionGroup[] groups) {
        super(Inspectable.EMPTY);
        this.groups = groups;

        ArrayList<ColumnDefinition> columnDefinitions = new ArrayList<>();

        columnDefinitions.add(new ColumnDefinition("Inspection",
            (v1, v2) -> 0, new NodeNameRenderer(this, null)));

        columnDefinitions.add(
            new ColumnDefinition("Problems",
                (v1, v2) -> 0,
                new ProblemCountRenderer(null), "Number of potential problems found"));

        setColumns(columnDefinitions, 0);
    }

    /**
     * Returns the groups array passed to the constructor, with no copy; getRoots goes through this
     * method.
     */
    protected Inspectable[] getRootNodes2() {
        Inspectable[] ret = groups;

        if (ret == null) {
            throw new IllegalStateException("Method must not return null");
        } else {
            return ret;
        }
    }

    /**
     * Only InspectionGroup nodes have children, namely the group's own inspections array.
     * Inspection panels get Inspectable.EMPTY, and a null node is rejected.
     */
    protected Inspectable[] getChildren(Inspectable node) {
        if (node == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        if (node instanceof InspectionGroup) {
            Inspectable[] ret = ((InspectionGroup) node).inspections;
            if (ret != null) {
                return ret;
            }
        } else {
            Inspectable[] ret = Inspectable.EMPTY;
            if (ret != null) {
                return ret;
            }
        }

        throw new IllegalStateException("Method must not return null");
    }

    /**
     * The superclass calls this to expand a node. The cast relies on every node being an
     * Inspectable, which holds because roots and children come only from getRootNodes2 and
     * getChildren.
     */
    @Override
    protected Object[] computeChildren(Object nodeValue) {
        if (nodeValue == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        Object[] returnValue = getChildren((Inspectable) nodeValue);

        if (returnValue == null) {
            throw new IllegalStateException("Method must not return null");
        } else {
            return returnValue;
        }
    }

    /**
     * Roots keep construction order, so the memory groups come before the profiling groups when
     * both are present.
     */
    @Override
    protected Object[] getRoots() {
        Object[] ret = getRootNodes2();

        if (ret == null) {
            throw new IllegalStateException("Method must not return null");
        } else {
            return ret;
        }
    }
}
