/*
 * Graph action whose target is the first row under the frame focused in the call tree, or null
 * when nothing is focused. It keeps no state beyond the view it reads from.
 */
package com.alvero.n.calltree2;

import com.alvero.snapshot.ItemRef;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.n.binding.UiContext;

final class SelectedNodeProvider
        extends ViewInGraphAction {
    final CallTreeView panel;

    public SelectedNodeProvider(CallTreeView view, SnapshotDatabase ssn2) {
        super(ssn2);
        if (ssn2 == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        this.panel = view;
    }

    @Override
    protected ItemRef resolveGraphEvents(UiContext context) {
        if (context == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        return this.panel.selectedNode();
    }
}
