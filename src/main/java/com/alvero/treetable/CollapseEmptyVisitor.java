/*
 * Tree visitor for a tree where matches are already visible. It descends only through visible
 * rows. When a visible row has children but none of them is visible, it hands that row to the
 * delegate walker and skips its children. SearchController passes an ExpandAllVisitor as the
 * delegate, so a matching row whose descendants all failed to match is shown with its whole
 * subtree.
 */
package com.alvero.treetable;

import com.alvero.util.VisitResult;

/*package*/ class CollapseEmptyVisitor extends RowValueOverlay {
    final FilteredTreeModel model;
    final RowValueOverlay delegate;
    final SearchController controller;

    public CollapseEmptyVisitor (SearchController controller, FilteredTreeModel ownerModel, FilteredTreeModel model, RowValueOverlay showAll) {
        super(controller, ownerModel);

        this.controller = controller;
        this.model = model;
        this.delegate = showAll;
    }

    protected VisitResult visit (Object row) {
        VisitResult result;

        // A null row is where the walk starts, above the roots, so the walk always continues from
        // it.
        if (row == null) {
            result = VisitResult.CONTINUE;

            if (result != null)
                return result;
        }
        else if (!this.model.isVisible(row)) {
            result = VisitResult.SKIP_CHILDREN;

            if (result != null)
                return result;
        }
        else {
            // The controller supplies the child list, so its existingOnly option decides whether
            // raw or cached children are checked; the list may hold hidden rows, which the loop
            // below filters out.
            Object[] children = this.controller.getVisibleChildren(this.model, row);

            if (children.length == 0) {
                result = VisitResult.SKIP_CHILDREN;

                if (result != null)
                    return result;
            }
            else {
                int i = 0;
                int n = children.length;

                Object next;

                while (true) {
                    if (i >= n) {
                        // no visible child: show the whole subtree
                        this.delegate.walk(row);
                        result = VisitResult.SKIP_CHILDREN;

                        if (result != null)
                            return result;

                        break;
                    }

                    next = children[i];

                    // One visible child is enough to keep descending, e.g. children [hidden,
                    // visible] return CONTINUE at the second entry.
                    if (this.model.isVisible(next)) {
                        result = VisitResult.CONTINUE;

                        if (result != null)
                            return result;

                        break;
                    }

                    ++i;
                }
            }
        }

        throw new IllegalStateException("Method must not return null");
    }
}
