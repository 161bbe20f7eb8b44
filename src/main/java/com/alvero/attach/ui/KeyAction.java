/*
 * Action bound to one keystroke that applies its consumer to the single selected node. It does
 * nothing when no node or several nodes are selected. keyCode and modifiers are used only to build
 * the accelerator.
 */
package com.alvero.attach.ui;

import com.alvero.n.actions.ActionItem;
import com.alvero.n.binding.UiContext;

import java.util.function.Consumer;

import javax.swing.KeyStroke;

class KeyAction extends ActionItem<UiContext>
{
        final AppsPanel owner;
    final int keyCode;
    final int modifiers;
    final Consumer action;
    
    public KeyAction(final AppsPanel owner, final int keyCode, final int modifiers, final Consumer action) {
        super();
        this.owner = owner;
        this.keyCode = keyCode;
        this.modifiers = modifiers;
        this.action = action;
        this.setAcceleratorKey(KeyStroke.getKeyStroke(keyCode, modifiers));
    }
    
    @Override
    public void performAction(final UiContext uiContext) {
        if (uiContext == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        // getSingleSelected returns null unless exactly one row is selected, which is what makes
        // the action a no-op otherwise.
        final AttachNode selection = (AttachNode)this.owner.table.getSingleSelected();
        if (selection != null) {
            this.action.accept(selection);
        }
    }
}
