/*
 * Sets the enabled flag of every filter in the owner's working list to one fixed value, then
 * refreshes the table and gives it focus.
 */
package com.alvero.ui;

import com.alvero.snapshot.Setting;
import com.alvero.n.actions.ActionItem;
import com.alvero.n.binding.UiContext;

import java.awt.Component;

final class SelectAllAction extends ActionItem<UiContext> {
    private final boolean selectAll;

    final FiltersPanel owner;

    /**
     * kased is the label passed to setNameAndMnemonic, and select is the flag value applied to
     * every filter.
     */
    public SelectAllAction(FiltersPanel owner, String kased, boolean select) {
        super();

        this.owner = owner;

        setNameAndMnemonic(kased);
        selectAll = select;
    }

    @Override
    public void performAction(UiContext context) {
        if (context == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        for (Setting s : owner.filters) {
            s.setEnabled(selectAll);
        }
        owner.table.refreshTree();

        SwingUtils.focusComponent((Component) owner.table);
    }

    @Override
    public void beforeAction(UiContext context) {
        if (context == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        // Disabled only when the list is empty; it stays enabled even if every filter already has
        // the target state.
        setEnabled(!owner.filters.isEmpty());
    }
}
