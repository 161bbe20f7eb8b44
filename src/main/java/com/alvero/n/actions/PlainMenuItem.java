/*
 * Provides the menu item for PLAIN actions: it keeps the UiContext it was built with and, when
 * clicked, records usage and runs the action on that context.
 */
package com.alvero.n.actions;

import com.alvero.n.binding.UiContext;
import com.alvero.report.UsageStatistics;
import com.alvero.util.Asserts;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.JMenuItem;

import org.jetbrains.annotations.NotNull;

final class PlainMenuItem extends JMenuItem {
    private final UiContext context;
    private final boolean mnemonicsDisabled;

    public PlainMenuItem(@NotNull ActionItem action, @NotNull UiContext context, boolean mnemonicsDisabled) {
        if (action.getActionType() != ActionType.PLAIN) {
            Asserts.fail();
        }

        this.context = context;
        // Set before setAction, because setAction configures properties from the action, which may
        // call setMnemonic.
        this.mnemonicsDisabled = mnemonicsDisabled;
        setAction(action);
    }

    @Override
    public void setMnemonic(int mnemonic) {
        if (!mnemonicsDisabled) {
            super.setMnemonic(mnemonic);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void fireActionPerformed(ActionEvent event) {
        // Overriding without calling super replaces Swing's usual dispatch, so registered
        // ActionListeners are not notified; the action runs once with the stored context, after
        // its usage is recorded.
        ActionItem action = (ActionItem) getAction();
        if (action == null) {
            Asserts.fail();
        }
        UsageStatistics.current().recordUsage(action);
        action.performAction(context);
    }

    @Override
    protected void configurePropertiesFromAction(Action action) {
        super.configurePropertiesFromAction(action);
        ActionUtils.configureButton(this, (ActionItem<?>) action, mnemonicsDisabled);
    }

    @NotNull
    @Override
    protected PropertyChangeListener createActionPropertyChangeListener(Action action) {
        return new ActionPropertyListener(this);
    }
}
