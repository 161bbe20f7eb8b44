/*
 * Check-box action that shows and toggles whether the model's root node hides development tools;
 * the state lives in the root node, not in the action.
 */
package com.alvero.attach.ui;

import com.alvero.n.actions.ActionItem;
import com.alvero.n.actions.ActionType;
import com.alvero.n.binding.UiContext;

final class HideToolsAction extends ActionItem<UiContext>
{
    final AppsPanel owner;
    
    HideToolsAction(final AppsPanel owner) {
        super(ActionType.CHECK);
        this.owner = owner;
        this.setNameAndMnemonic("Hide development tools, e.g. IDEs");
    }
    
    @Override
    public void beforeAction(final UiContext uiContext) {
        if (uiContext == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        this.setChecked(this.owner.model.getRootNode().getHideDevTools());
    }
    
    @Override
    public void performAction(final UiContext uiContext) {
        if (uiContext == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        // Stores the negation of the current check state, then refreshTree refilters the tree so
        // the change shows at once.
        this.owner.model.getRootNode().setHideDevTools(!this.isChecked());
        this.owner.table.refreshTree();
    }
}
