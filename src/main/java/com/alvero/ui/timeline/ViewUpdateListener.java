package com.alvero.ui.timeline;

import org.jetbrains.annotations.NotNull;

/**
 * Refreshes the stacks view when the model changes; a database update keeps the view
 * if the shown point has not changed.
 */
class ViewUpdateListener implements ChangeListener2 {
    final StacksView owner;

    public ViewUpdateListener(StacksView view) {
        owner = view;
    }

    @Override
    public void onChange(@NotNull ChangeKind kind) {
        // Database updates keep the cached point. Every other kind of change forces a rebuild.
        if (kind == ChangeKind.DATABASE_UPDATE) {
            StacksView.refreshView(owner);
        } else {
            owner.refresh();
        }
    }

    @Override
    public void onIndexChange(int index, int nodeCount) {
        owner.refresh();
    }
}
