/*
 * Menu action, built fresh each time the more-actions popup opens, that hands one snapshot file to
 * the snapshot list panel's static rename routine; the welcome panel itself is not refreshed here.
 */
package com.alvero.ui;

import com.alvero.n.actions.ActionItem;
import com.alvero.n.binding.UiContext;
import com.alvero.snapshots.SnapshotListPanel;
import org.jetbrains.annotations.NotNull;

import java.io.File;

final class RenameAction extends ActionItem<UiContext> {
    final WelcomePanel welcome;
    private final File file;

    RenameAction(WelcomePanel welcome, @NotNull File file) {
        this.welcome = welcome;
        this.file = file;
        setNameAndMnemonic("Rename");
    }

    @Override
    public void performAction(@NotNull UiContext context) {
        SnapshotListPanel.renameSnapshot(file);
    }
}
