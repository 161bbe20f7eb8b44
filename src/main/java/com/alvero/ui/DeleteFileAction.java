/*
 * Toolbar action that deletes one snapshot file and then rebuilds the welcome panel's snapshot
 * list so the entry no longer shows.
 */
package com.alvero.ui;

import com.alvero.n.actions.ActionItem;
import com.alvero.n.binding.UiContext;
import com.alvero.ui.laf.LafTheme;
import com.alvero.ui.theme.ThemeColors;
import com.alvero.util.FileDeleter;
import org.jetbrains.annotations.NotNull;

import java.io.File;

final class DeleteFileAction extends ActionItem<UiContext> {
    private final File file;
    final WelcomePanel welcome;

    public DeleteFileAction(WelcomePanel welcome, @NotNull File file) {
        this.welcome = welcome;
        this.file = file;
        setName("Delete file from disk or from recents only...");
        // The cross icon is 8 pixels and takes the primary colour of the theme's cross button
        // style.
        ThemeColors crossStyle = LafTheme.getCrossButtonStyle();
        setSmallIcon(new CrossIcon(8, crossStyle.getPrimary()));
    }

    @Override
    public void performAction(@NotNull UiContext context) {
        // The file goes in as a one-element array with a true flag; the refresh after it rereads
        // the recent list from the snapshot manager.
        FileDeleter.delete(true, new File[]{file});
        welcome.refresh();
    }
}
