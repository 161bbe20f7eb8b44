/*
 * Menu action that asks the desktop helper to reveal one file, labelled with the helper's shared
 * action name.
 */
package com.alvero.ui;

import com.alvero.n.actions.ActionItem;
import com.alvero.n.binding.UiContext;
import org.jetbrains.annotations.NotNull;

import java.io.File;

final class ShowInFolderAction extends ActionItem<UiContext> {
    private final File file;

    public ShowInFolderAction(@NotNull File file) {
        this.file = file;
        setNameAndMnemonic(DesktopUtils.REVEAL_ACTION_NAME);
    }

    @Override
    public void performAction(@NotNull UiContext context) {
        DesktopUtils.revealFile(file);
    }
}
