/*
 * Toolbar action that opens the new-connection dialog through AppsPanel.addConnection.
 */
package com.alvero.attach.ui;

import com.alvero.ui.IconCache;
import com.alvero.n.actions.ActionItem;
import com.alvero.n.binding.UiContext;

final class ProfileAction extends ActionItem<UiContext>
{
        final AppsPanel owner;
    
    public ProfileAction(final AppsPanel owner) {
        super();
        this.owner = owner;
        this.setName("Profile remote application...");
        this.setSmallIcon(IconCache.loadIcon("/add.png"));
    }
    
    @Override
    public void performAction(final UiContext uiContext) {
        if (uiContext == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        // Passing false means no notification follows once the connection is added.
        this.owner.addConnection(false);
    }
}
