/*
 * Closes the selected tab of the nearest enclosing TabPane whose selected tab is closable.
 * Enabling and running use the same upward search from the context's component. As a result, the
 * action is enabled exactly when performAction would find a pane to act on.
 */
package com.alvero.actions;

import com.alvero.ui.TabPane;
import com.alvero.n.actions.ActionItem;
import com.alvero.n.binding.UiContext;
import com.alvero.util.Asserts;

import java.awt.Component;

public final class CloseTabAction extends ActionItem {
    private TabPane findClosableTab(UiContext context) {
        if (context == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        // Walks parent links outward from the context's component. A TabPane with no selection
        // (index -1) or with an unclosable selected tab is skipped, and the search goes on to
        // outer panes; null means none qualified.
        for (Component component = context.getComponent(); component != null; component = component.getParent()) {
            if (component instanceof TabPane) {
                TabPane tabs = (TabPane) component;
                int selectedIndex = tabs.getSelectedIndex();
                boolean closable = selectedIndex >= 0 && tabs.isTabClosable(selectedIndex);
                if (closable) {
                    return tabs;
                }
            }
        }
        return null;
    }

    @Override
    public void beforeAction(UiContext context) {
        if (context == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        setEnabled(findClosableTab(context) != null);
    }

    @Override
    public void performAction(UiContext context) {
        if (context == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        TabPane tabs = findClosableTab(context);
        if (tabs == null) {
            Asserts.fail();
        }
        // Removes the tab at the index that findClosableTab has just checked as closable.
        tabs.removeTabAt(tabs.getSelectedIndex());
    }
}
