/*
 * Context menu of the applications table, rebuilt before each showing. It holds "Refresh Now",
 * then a separator, then the actions the selected node adds.
 */
package com.alvero.attach.ui;

import com.alvero.n.actions.ActionGroup;
import com.alvero.n.binding.UiContext;

class PopupMenu extends ActionGroup<UiContext>
{
    
    final AppsPanel owner;
    
    public PopupMenu(final AppsPanel owner) {
        super();
        this.owner = owner;
    }
    
    @Override
    public void beforeAction(final UiContext uiContext) {
        if (uiContext == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        // Clearing first stops items from the previous showing from piling up; with no single
        // selection the menu stays empty but enabled.
        this.clear();
        final AttachNode singleSelection = (AttachNode)this.owner.table.getSingleSelected();
        if (singleSelection != null) {
            this.addAction(new RefreshAction(this.owner));
            this.addSeparator();
            singleSelection.addActions(this);
        }
        this.setEnabled(true);
    }
}
