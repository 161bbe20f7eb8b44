/*
 * Toolbar action that opens the annotation dialog for one snapshot file and then rebuilds the
 * welcome panel's snapshot list.
 */
package com.alvero.ui;

import com.alvero.snapshot.SnapshotAnnotations;
import com.alvero.n.actions.ActionItem;
import com.alvero.n.binding.UiContext;
import com.alvero.util.Dialogs;
import org.jetbrains.annotations.NotNull;

import java.io.File;

final class EditAnnotationAction extends ActionItem<UiContext> {
    private final File file;
    final WelcomePanel welcome;

    public EditAnnotationAction(WelcomePanel welcome, @NotNull File file) {
        this.welcome = welcome;
        this.file = file;
        setSmallIcon(IconCache.loadIcon("/annotate.png"));
        setName("Edit snapshot annotation");
    }

    @Override
    public void performAction(@NotNull UiContext context) {
        // A file that cannot carry an annotation only gets an info message; no dialog opens and
        // the list is not refreshed.
        if (!SnapshotAnnotations.isAnnotatable(file)) {
            Dialogs.showInfo(SnapshotAnnotations.getUnsupportedMessage(file));
            return;
        }
        new AnnotateSnapshotDialog(file).updateDefaultButton();
        // The refresh rebuilds every row, which rereads each file's annotation for the line shown
        // under its link.
        welcome.refresh();
    }
}
