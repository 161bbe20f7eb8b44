/*
 * Edits the selected filter in place through the owner's filter dialog, and is enabled only when
 * the table reports a single selection.
 */
package com.alvero.ui;

import com.alvero.n.actions.ActionItem;
import com.alvero.n.binding.UiContext;

final class EditFilterAction extends ActionItem<UiContext> {
    final FiltersPanel owner;

    public EditFilterAction(FiltersPanel owner) {
        super();

        this.owner = owner;

        setNameAndMnemonic("_Edit...");
    }

    @Override
    public void performAction(UiContext context) {
        if (context == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        // The selected Setting is already in owner.filters, so its own name is left out of the
        // uniqueness check and changes are written only on OK.
        owner.openFilterDialog("Edit Filter", owner.table.requireSingleSelected());
    }

    @Override
    public void beforeAction(UiContext context) {
        if (context == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        setEnabled(owner.table.getSingleSelected() != null);
    }
}
