/*
 * Toolbar action that starts adding a selector set: the Insert key or the Add button opens the
 * owning dialog's editor on a fresh set that is not yet in the list.
 */
package com.alvero.ui;

import com.alvero.query.filter.XmlSelector;
import com.alvero.n.binding.UiContext;
import com.alvero.n.actions.ActionItem;

import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

final class AddSetAction extends ActionItem {
    final SetsDialog owner;

    public AddSetAction(final SetsDialog owner) {
        this.owner = owner;
        setNameAndMnemonic("_Add...");
        setAcceleratorKey(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, 0));
    }

    @Override
    public void perform(final UiContext target) {
        // The new set joins the list only if the editor is confirmed, because editSet appends only
        // sets it did not already find.
        owner.editSet("Add Set", new XmlSelector("Unnamed", "", true));
    }
}
