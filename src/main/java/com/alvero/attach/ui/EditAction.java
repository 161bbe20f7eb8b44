/*
 * Action that opens the editor for the selected remote or agent connection. Alt+Enter is bound as
 * its accelerator, and it is enabled only when the selection belongs to such a connection.
 */
package com.alvero.attach.ui;

import com.alvero.ui.IconCache;
import com.alvero.n.actions.ActionItem;
import com.alvero.n.binding.UiContext;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

final class EditAction extends ActionItem<UiContext>
{
        final AppsPanel owner;
    
    public EditAction(final AppsPanel owner) {
        super();
        this.owner = owner;
        this.setName("Edit selected connection...");
        this.setSmallIcon(IconCache.loadIcon("/edit.png"));
        this.setAcceleratorKey(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, InputEvent.ALT_DOWN_MASK));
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
            app.editConnection();
        }
    }
}
