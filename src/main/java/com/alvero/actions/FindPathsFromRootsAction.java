/*
 * Searches for paths from the GC roots. createPanel returns null, which makes FindPathsAction skip
 * the dialog and target the current selection, so the action is enabled only while something is
 * selected.
 */
package com.alvero.actions;

import com.alvero.n.binding.ViewContext;
import com.alvero.ui.search.SetPairDialog;

public final class FindPathsFromRootsAction
    extends FindPathsAction {

    public FindPathsFromRootsAction() {
        super("Find Paths from GC Roots", "find-paths-action.from-roots");
    }

    @Override
    protected SetPairDialog createPanel() {
        return null;
    }

    public void beforeAction(ViewContext uiContext) {
        if (uiContext == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        setEnabled(uiContext.hasSelection());
    }
}
