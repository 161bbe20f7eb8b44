/*
 * Starts a new filter: its performAction opens the owning FiltersPanel's filter dialog on a fresh,
 * empty Setting, and Insert is set as its accelerator key.
 */
package com.alvero.ui;

import com.alvero.snapshot.Setting;
import com.alvero.n.actions.ActionItem;
import com.alvero.n.binding.UiContext;

import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

final class AddFilterAction extends ActionItem<UiContext> {
    final FiltersPanel owner;

    public AddFilterAction(FiltersPanel owner) {
        super();

        this.owner = owner;

        setNameAndMnemonic("_Add...");
        setAcceleratorKey(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, 0));
    }

    @Override
    public void performAction(UiContext context) {
        if (context == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        // The blank Setting is not yet in owner.filters, so openFilterDialog appends it only if
        // the dialog ends with OK.
        owner.openFilterDialog("Add Filter", new Setting(""));
    }
}
