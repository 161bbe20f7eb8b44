/*
 * Tree visitor that marks every row it reaches visible and always continues into its children;
 * CollapseEmptyVisitor uses it as its delegate to reveal a whole subtree.
 */
package com.alvero.treetable;

import com.alvero.util.VisitResult;

/*package*/ class ExpandAllVisitor extends RowValueOverlay {
    final FilteredTreeModel model;
    final SearchController controller;

    public ExpandAllVisitor (SearchController controller, FilteredTreeModel ownerModel, FilteredTreeModel model) {
        super(controller, ownerModel);

        this.controller = controller;
        this.model = model;
    }

    @Override
    protected VisitResult visit (Object row) {
        this.model.setVisible(row, true);
        VisitResult result = VisitResult.CONTINUE;

        if (result != null) {
            return result;
        }
        else {
            throw new IllegalStateException("Method must not return null");
        }
    }
}
