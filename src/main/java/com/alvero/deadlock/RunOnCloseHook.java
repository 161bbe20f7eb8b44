/*
 * Hyperlink handler that brings the owning DeadlockPanel's tab to the front, runs a stored
 * callback, and then unregisters that same callback from the panel controller's close hooks. Any
 * non-null link text triggers the same action.
 */
package com.alvero.deadlock;

import com.alvero.ui.HyperlinkHandler;
import com.alvero.ui.SwingUtils;

class RunOnCloseHook extends HyperlinkHandler {
    final DeadlockPanel owner;
    final Runnable callback;

    public RunOnCloseHook(DeadlockPanel owner, Runnable callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void onAction(String link) {
        if (link == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        SwingUtils.selectInTabs(this.owner);
        this.callback.run();
        // Removal comes after run(), so the callback has already run once before it leaves the
        // controller's hook list.
        this.owner.controller.removeOnCloseHook(this.callback);
    }
}
