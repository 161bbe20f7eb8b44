/*
 * Popup action bound to one tab index that removes every other closable tab. The constructor
 * checks that the index lies in 0..tabCount-1 through Asserts.fail. beforeAction enables the
 * action only when some other tab is closable, and performAction removes those tabs back to front,
 * then refocuses the pane if it held focus.
 */
package com.alvero.ui;

import com.alvero.n.actions.ActionItem;
import com.alvero.n.binding.UiContext;
import com.alvero.util.Asserts;
import org.jetbrains.annotations.NotNull;

public final class CloseOtherTabsAction extends ActionItem<UiContext> {
    private final int tabIndex;
    final TabPane tabbedPane;

    public CloseOtherTabsAction(final TabPane tabbedPane, final int tabIndex) {
        super();
        this.tabbedPane = tabbedPane;
        // The index is range-checked only here, against the tab count at construction, and is not
        // checked again when the action runs.
        if (tabIndex < 0) {
            Asserts.fail();
        }
        if (tabIndex >= tabbedPane.getTabCount()) {
            Asserts.fail();
        }
        this.tabIndex = tabIndex;
        setNameAndMnemonic("Close All Tabs _but This");
    }

    @Override
    public void performAction(@NotNull final UiContext context) {
        if (context == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        final boolean focusInTabPane = SwingUtil.hasFocusWithin(tabbedPane);
        // Walking downward means the kept tab is compared while only higher tabs have been
        // removed, so tabIndex still names it. For example, with five tabs and tabIndex 3, indices
        // 4, 2, 1 and 0 are removed.
        for (int i = tabbedPane.getTabCount() - 1; i >= 0; i--) {
            if (i != tabIndex && tabbedPane.isTabClosable(i)) {
                tabbedPane.removeTabAt(i);
            }
        }
        // There is no tab-count check here, unlike CloseAllTabsAction.
        if (focusInTabPane) {
            tabbedPane.requestDefaultFocus();
        }
    }

    @Override
    public void beforeAction(@NotNull final UiContext context) {
        if (context == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        boolean enabled = false;
        for (int i = tabbedPane.getTabCount() - 1; i >= 0; i--) {
            if (i != tabIndex && tabbedPane.isTabClosable(i)) {
                enabled = true;
                break;
            }
        }
        setEnabled(enabled);
    }
}
