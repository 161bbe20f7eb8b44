/*
 * Provides the SEPARATOR-typed action, optionally labeled, that groups use as a divider; it can
 * never be performed.
 */
package com.alvero.n.actions;

import org.jetbrains.annotations.Nullable;

public final class SeparatorAction extends SimpleAction {
    public SeparatorAction(@Nullable String name) {
        super(ActionType.SEPARATOR);
        setName(name);
    }

    @Override
    protected void doAction() {
        throw new UnsupportedOperationException();
    }
}
