/*
 * Popup action that removes every closable tab from a TabPane. beforeAction enables it only while
 * at least one tab is closable, and performAction does the removal, then returns focus into the
 * pane if focus was inside it before.
 */
package com.alvero.ui;

import com.alvero.n.actions.ActionItem;
import com.alvero.n.binding.UiContext;
import org.jetbrains.annotations.NotNull;

public final class CloseAllTabsAction extends ActionItem<UiContext> {
    final TabPane tabbedPane;

    public CloseAllTabsAction(final TabPane tabbedPane) {
        super();
        this.tabbedPane = tabbedPane;
        setNameAndMnemonic("Close _All Tabs");
    }

    @Override
    public void performAction(@NotNull final UiContext context) {
        if (context == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        final boolean focusInTabPane = SwingUtil.hasFocusWithin(tabbedPane);
        // Walks from the last index down so that removing a tab never shifts an index still to be
        // visited.
        for (int i = tabbedPane.getTabCount() - 1; i >= 0; i--) {
            if (tabbedPane.isTabClosable(i)) {
                tabbedPane.removeTabAt(i);
            }
        }
        // Focus is restored only if it was inside the pane beforehand and some tab remains, such
        // as one that isTabClosable refused.
        if (focusInTabPane && tabbedPane.getTabCount() > 0) {
            tabbedPane.requestDefaultFocus();
        }
    }

    @Override
    public void beforeAction(@NotNull final UiContext context) {
        if (context == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        boolean enabled = false;
        // Stops at the first closable tab; with zero tabs the loop never runs and the action stays
        // disabled.
        for (int i = tabbedPane.getTabCount() - 1; i >= 0; i--) {
            if (tabbedPane.isTabClosable(i)) {
                enabled = true;
                break;
            }
        }
        setEnabled(enabled);
    }
}
