/*
 * Action that removes the selected remote or agent connection, with Delete as its accelerator. It
 * uses the same enabling rule and parent fallback as EditAction.
 */
package com.alvero.attach.ui;

import com.alvero.ui.IconCache;
import com.alvero.n.actions.ActionItem;
import com.alvero.n.binding.UiContext;

import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

final class RemoveAction2 extends ActionItem<UiContext>
{
        final AppsPanel owner;
    
    public RemoveAction2(final AppsPanel owner) {
        super();
        this.owner = owner;
        this.setName("Remove selected connection...");
        this.setSmallIcon(IconCache.loadIcon("/remove.png"));
        this.setAcceleratorKey(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
    }
    
    @Override
    public void beforeAction(final UiContext uiContext) {
        if (uiContext == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (this.owner.table.getSingleSelected() == null) {
            return;
        }
        final ConnectionNode app = this.owner.getSelectedApp();
        this.setEnabled(app instanceof RemoteAppsNode || app instanceof AgentAppsNode);
    }
    
    @Override
    public void performAction(final UiContext uiContext) {
        if (uiContext == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        final ConnectionNode app = this.owner.getSelectedApp();
        if (app != null) {
            app.removeConnection();
        }
    }
}
