/*
 * Swing action, bound to the Delete key, that removes the single selected entry from the owning
 * dialog's sets. After removing it, the action rebuilds the table, selects the same row index
 * again and returns focus to the table. beforeAction enables the action only while exactly one row
 * is selected.
 */
package com.alvero.ui;

import com.alvero.query.filter.XmlSelector;
import com.alvero.n.actions.ActionItem;
import com.alvero.n.binding.UiContext;

import java.awt.Component;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

final class RemoveAction extends ActionItem {
    final SetsDialog owner;

    public RemoveAction(SetsDialog owner) {
        this.owner = owner;

        setNameAndMnemonic("_Remove");
        setAcceleratorKey(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
    }

    @Override
    public void performAction(UiContext context) {
        if (context == null)
            throw new IllegalArgumentException("Parameter 1 must not be null");
        XmlSelector value = owner.table.requireSingleSelected();
        owner.sets.remove(value);
        // The row index is read before refreshTree so that the selection can be put back at the
        // same position. Then the row that moved into the removed entry's place becomes selected.
        int row = owner.table.getSelectedRow();
        owner.table.refreshTree();
        SwingUtils.selectRow(owner.table, row);
        SwingUtils.focusComponent((Component) owner.table);
    }

    @Override
    public void beforeAction(UiContext context) {
        if (context == null)
            throw new IllegalArgumentException("Parameter 1 must not be null");
        // The action is disabled when the selection is empty or holds more than one row.
        setEnabled(owner.table.getSingleSelected() != null);
    }
}
