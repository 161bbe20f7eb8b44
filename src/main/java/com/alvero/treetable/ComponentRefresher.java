/*
 * Refreshes the owning installer's table whenever the watched component becomes visible, is shown
 * or is hidden. All three VisibilityListener callbacks do the same single refresh call.
 */
package com.alvero.treetable;

import com.alvero.ui.VisibilityListener;

import javax.swing.JComponent;

class ComponentRefresher extends VisibilityListener {
    final AbstractOverlay handler;
    final TableTreeInstaller owner;

    ComponentRefresher(TableTreeInstaller taskTableTree, JComponent component, AbstractOverlay handler) {
        super(component);
        this.owner = taskTableTree;
        this.handler = handler;
    }

    @Override
    protected void onVisible() {
        owner.table.refresh();
    }

    @Override
    protected void onHide() {
        owner.table.refresh();
    }

    @Override
    protected void onShow() {
        owner.table.refresh();
    }
}
