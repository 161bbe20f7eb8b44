package com.alvero.attach.ui;

import com.alvero.ui.IconCache;
import com.alvero.n.actions.ActionItem;
import com.alvero.n.binding.UiContext;

import javax.swing.KeyStroke;

final class EditAction extends ActionItem<UiContext>
{
        final AppsPanel owner;
    
    public EditAction(final AppsPanel owner) {
        super();
        this.owner = owner;
        this.setName("Edit selected connection...");
        this.setSmallIcon(IconCache.loadIcon("/edit.png"));
        // Key code 10 with modifier 512 is Alt+Enter.
        this.setAcceleratorKey(KeyStroke.getKeyStroke(10, 512));
    }
    
    /**
     * Enabled only when the selected node, or its parent, is a remote or agent connection. With no
     * single selection, the enabled state is left as it was.
     */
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
        // Edits the connection of the selected node or of its parent row. Does nothing when no
        // connection applies.
        final ConnectionNode app = this.owner.getSelectedApp();
        if (app != null) {
            app.editConnection();
        }
    }
}
