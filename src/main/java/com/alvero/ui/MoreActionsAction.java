/*
 * Toolbar action with a small down-pointing triangle icon that pops up a menu of further file
 * actions: rename, show in folder and copy path.
 */
package com.alvero.ui;

import com.alvero.n.actions.ActionGroup;
import com.alvero.n.actions.ActionItem;
import com.alvero.n.actions.ContextPopupMenu;
import com.alvero.n.binding.UiContext;
import com.alvero.ui.laf.LafTheme;
import com.alvero.ui.laf.TriangleDirection;
import com.alvero.ui.laf.TriangleIcon;
import com.alvero.util.Asserts;
import org.jetbrains.annotations.NotNull;

import java.io.File;

import javax.swing.JComponent;

final class MoreActionsAction extends ActionItem<UiContext> {
    final WelcomePanel welcome;
    private final File file;

    public MoreActionsAction(WelcomePanel welcome, @NotNull File file) {
        this.welcome = welcome;
        this.file = file;

        setName("More actions...");
        setSmallIcon(new TriangleIcon(LafTheme.ARROW, TriangleDirection.BOTTOM, 7, 4));
    }

    @Override
    public void performAction(@NotNull UiContext context) {
        // The group is built fresh on each click, so every menu holds new action objects bound to
        // this file.
        ActionGroup group = new ActionGroup();
        group.addAction(new RenameAction(welcome, file));
        group.addAction(new ShowInFolderAction(file));
        group.addAction(new CopyPathAction(welcome, file));

        // The menu is anchored to this action's own toolbar component; with no peer there is
        // nothing to show it against, so the assertion fails.
        JComponent component = getPeer();
        if (component == null) Asserts.fail();
        ContextPopupMenu menu = new ContextPopupMenu(group, component);
        // Showing at (0, component height) places the menu's top-left corner just below the
        // button's bottom-left edge.
        menu.show(component, 0, component.getHeight());
    }
}
