package com.alvero.ui;

import com.alvero.query.filter.XmlSelector;
import com.alvero.n.binding.UiContext;
import com.alvero.n.actions.ActionItem;

final class CopySetAction extends ActionItem {
    final SetsDialog owner;

    public CopySetAction(final SetsDialog owner) {
        this.owner = owner;
        setNameAndMnemonic("_Copy...");
    }

    @Override
    public void perform(final UiContext target) {
        // editSet decides between new and old with contains, so a copy that is unequal to every
        // listed set is appended only when confirmed.
        XmlSelector copy = new XmlSelector(owner.table.requireSingleSelected());
        owner.editSet("Copy Set", copy);
    }

    @Override
    public void updateState(final UiContext target) {
        setEnabled(owner.table.getSingleSelected() != null);
    }
}
