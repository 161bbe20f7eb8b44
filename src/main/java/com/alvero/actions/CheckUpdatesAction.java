package com.alvero.actions;

import org.jetbrains.annotations.NotNull;

import com.alvero.ui.UpdateManager;
import com.alvero.n.actions.ActionItem;
import com.alvero.n.binding.UiContext;

/**
 * A menu item that checks whether an update is available.
 */
public final class CheckUpdatesAction extends ActionItem {
    /**
     * Runs the update check immediately, each time the item is chosen.
     */
    @Override
    public void performAction(@NotNull UiContext context) {
        UpdateManager.checkForUpdatesNow();
    }
}
