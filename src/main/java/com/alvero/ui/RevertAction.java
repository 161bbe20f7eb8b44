/*
 * Dialog action that puts the default snapshot directory's absolute path into the owner's
 * directory field. It only changes the text; the setting is stored when the dialog's ok runs.
 */
package com.alvero.ui;

import com.alvero.n.actions.ActionItem;
import com.alvero.n.binding.UiContext;

class RevertAction extends ActionItem<UiContext> {
    final SnapshotSettingsPanel owner;

    public RevertAction(SnapshotSettingsPanel owner) {
        this.owner = owner;
        setName("Revert to Default");
    }

    @Override
    public void performAction(UiContext context) {
        if (context == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        owner.directoryField.setText(SnapshotDir.getDefaultDir().getAbsolutePath());
    }
}
