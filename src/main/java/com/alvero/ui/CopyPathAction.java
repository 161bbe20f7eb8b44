/*
 * Menu action that puts the absolute path of one file on the clipboard when performed.
 */
package com.alvero.ui;

import com.alvero.n.actions.ActionItem;
import com.alvero.n.binding.UiContext;
import org.jetbrains.annotations.NotNull;

import java.io.File;

final class CopyPathAction extends ActionItem<UiContext> {
    final WelcomePanel welcome;
    private final File file;

    CopyPathAction(WelcomePanel welcome, @NotNull File file) {
        this.welcome = welcome;
        this.file = file;

        setName("Copy File Path to Clipboard");
    }

    @Override
    public void performAction(@NotNull UiContext context) {
        // The absolute path is used rather than the canonical one, so a relative file is resolved
        // against the working directory and links are not followed.
        SwingUtils.copyText(file.getAbsolutePath());
    }
}
