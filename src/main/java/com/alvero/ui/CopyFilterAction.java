/*
 * Duplicates the selected filter: it opens the owner's filter dialog on a new Setting built from
 * the selection, and is enabled only when the table reports a single selection.
 */
package com.alvero.ui;

import com.alvero.snapshot.Setting;
import com.alvero.n.actions.ActionItem;
import com.alvero.n.binding.UiContext;

final class CopyFilterAction extends ActionItem<UiContext> {
    final FiltersPanel owner;

    public CopyFilterAction(FiltersPanel owner) {
        super();

        this.owner = owner;

        setNameAndMnemonic("_Copy...");
    }

    @Override
    public void performAction(UiContext context) {
        if (context == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        // The new Setting is not in owner.filters, so it is treated as an addition and
        // namesExcept(null) puts every existing name into the uniqueness check.
        owner.openFilterDialog("Copy Filter", new Setting(owner.table.requireSingleSelected()));
    }

    @Override
    public void beforeAction(UiContext context) {
        if (context == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        // The same condition that requireSingleSelected in performAction depends on.
        setEnabled(owner.table.getSingleSelected() != null);
    }
}
