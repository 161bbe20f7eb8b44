package com.alvero.ui;

import com.alvero.query.filter.XmlSelector;
import com.alvero.n.binding.UiContext;
import com.alvero.n.actions.ActionItem;

final class EditSetAction extends ActionItem {
    final SetsDialog owner;

    public EditSetAction(final SetsDialog owner) {
        this.owner = owner;
        setNameAndMnemonic("_Edit...");
    }

    @Override
    public void perform(final UiContext target) {
        // The selected set itself is passed, so a confirmed edit changes it in place in the
        // dialog's list.
        XmlSelector set = owner.table.requireSingleSelected();
        owner.editSet("Edit Set", set);
    }

    @Override
    public void updateState(final UiContext target) {
        // Enabled only when getSingleSelected returns a row.
        setEnabled(owner.table.getSingleSelected() != null);
    }
}
