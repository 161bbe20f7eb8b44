/*
 * Removes the selected filter from the owner's working list and keeps the selection at the same
 * row index. Delete is its accelerator key, and it is enabled only when the table reports a single
 * selection.
 */
package com.alvero.ui;

import com.alvero.snapshot.Setting;
import com.alvero.n.actions.ActionItem;
import com.alvero.n.binding.UiContext;

import java.awt.Component;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

final class RemoveFilterAction extends ActionItem<UiContext> {
    final FiltersPanel owner;

    public RemoveFilterAction(FiltersPanel owner) {
        super();

        this.owner = owner;

        setNameAndMnemonic("_Remove");
        setAcceleratorKey(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
    }

    @Override
    public void performAction(UiContext context) {
        if (context == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        Setting toRemove = owner.table.requireSingleSelected();
        // ArrayList.remove(Object) uses equals and removes the first equal Setting.
        owner.filters.remove(toRemove);
        // The row index is read before refreshTree rebuilds the table, so the filter that moves
        // into the removed one's place gets selected; e.g. removing row 2 of 5 selects what was
        // row 3.
        int selectionRow = owner.table.getSelectedRow();
        owner.table.refreshTree();
        SwingUtils.selectRow(owner.table, selectionRow);
        SwingUtils.focusComponent((Component) owner.table);
    }

    @Override
    public void beforeAction(UiContext context) {
        if (context == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        setEnabled(owner.table.getSingleSelected() != null);
    }
}
