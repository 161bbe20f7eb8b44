/*
 * Rebuilds a menu group each time it is about to show. It clears the group, adds the lock and
 * unlock floating license actions only when each applies, and disables the group when neither was
 * added.
 */
package com.alvero.actions;

import com.alvero.n.actions.ActionGroup;
import com.alvero.n.binding.UiContext;

public class ToolsMenuBuilder extends ActionGroup<UiContext> {

    @Override
    public void beforeAction(UiContext uiContext) {
        if (uiContext == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        clear();
        if (LockFloatingLicenseAction.isLocked()) {
            addAction(new LockFloatingLicenseAction());
        }
        if (UnlockFloatingLicenseAction.canUnlock()) {
            addAction(new UnlockFloatingLicenseAction());
        }
        setEnabled(getActionCount() > 0);
    }
}
