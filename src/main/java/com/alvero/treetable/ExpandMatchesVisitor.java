/*
 * Tree visitor that reveals each row that passes the filter and matches the search pattern,
 * together with its hidden ancestors. Rows failing passesFilter are skipped along with their whole
 * subtree. SearchController runs it on a fully hidden tree, before CollapseEmptyVisitor.
 */
package com.alvero.treetable;

import com.alvero.util.VisitResult;

/*package*/ class ExpandMatchesVisitor extends RowValueOverlay {
    final FilteredTreeModel model;
    final SearchController controller;

    public ExpandMatchesVisitor (SearchController controller, FilteredTreeModel ownerModel, FilteredTreeModel model) {
        super(controller, ownerModel);

        this.controller = controller;
        this.model = model;
    }

    @Override
    protected VisitResult visit (Object row) {
        VisitResult result;

        if (row == null) {
            result = VisitResult.CONTINUE;

            if (result != null)
                return result;
        }
        else if (!this.model.passesFilter(row)) {
            result = VisitResult.SKIP_CHILDREN;

            if (result != null)
                return result;
        }
        else {
            if (this.controller.matchesCell(row, false)) {
                Object current = row;

                // Climbing stops at the first visible ancestor, e.g. match C under B under A sets
                // C, B and A visible, and a later match D under B sets only D.
                while (current != null && !this.model.isVisible(current)) {
                    this.model.setVisible(current, true);
                    current = this.model.getParent(current);
                }
            }

            result = VisitResult.CONTINUE;

            if (result != null)
                return result;
        }

        throw new IllegalStateException("Method must not return null");
    }
}
