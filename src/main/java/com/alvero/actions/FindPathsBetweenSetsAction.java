/*
 * Searches for paths between two user-chosen sets. It supplies a PathSetsPanel so FindPathsAction
 * shows the dialog and stores settings under this action's key, and it is enabled whenever a
 * snapshot is loaded.
 */
package com.alvero.actions;

import com.alvero.n.binding.ViewContext;
import com.alvero.ui.search.SetPairDialog;

public final class FindPathsBetweenSetsAction
    extends FindPathsAction {

    public FindPathsBetweenSetsAction() {
        super("Find Paths between Sets", "find-paths-action.between-sets");
    }

    @Override
    protected SetPairDialog createPanel() {
        return new PathSetsPanel();
    }

    public void beforeAction(ViewContext uiContext) {
        if (uiContext == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        setEnabled(uiContext.getRecordSet() != null);
    }
}
