/*
 * Context menu item that forces an immediate refresh, showing F5 as its shortcut, the same key the
 * panel binds to a forced refresh.
 */
package com.alvero.attach.ui;

import com.alvero.n.actions.ActionItem;
import com.alvero.n.binding.UiContext;

import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

final class RefreshAction extends ActionItem<UiContext>
{
        final AppsPanel owner;
    
    public RefreshAction(final AppsPanel owner) {
        super();
        this.owner = owner;
        this.setName("Refresh Now");
        this.setAcceleratorKey(KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0));
    }
    
    @Override
    public void performAction(final UiContext uiContext) {
        if (uiContext == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        // A forced refresh replaces nodes whose connection has an error and resubmits every node
        // that has no unfinished refresh, whether or not it is due.
        this.owner.refreshTimer.refresh(true);
    }
}
