/*
 * Rebuilds an ActionMenu's items from its ActionGroup each time the menu is selected, using the
 * context current at that moment, and removes them again on deselect or cancel.
 */
package com.alvero.n.actions;

import com.alvero.n.binding.ContextFactory;
import com.alvero.util.Assertions;

import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

final class MenuSelectionListener implements MenuListener {
    final ActionMenu menu;

    MenuSelectionListener(ActionMenu menu) {
        this.menu = menu;
    }

    @Override
    public void menuSelected(MenuEvent e) {
        if (ActionMenu.isScreenMenuBar()) {
            // items are not removed on deselection with the screen menu bar, so drop the old ones here
            menu.removeAll();
        }
        ActionMenu.populate((ActionGroup) menu.getAction(), ContextFactory.current().getContext(), menu, menu.getPopupMenu(), menu.mnemonicsDisabled);
    }

    @Override
    public void menuDeselected(@SuppressWarnings({"UnusedParameters"}) MenuEvent e) {
        if (!ActionMenu.isScreenMenuBar()) {
            menu.removeAll();
        } else {
            // With the screen menu bar, items are cleared on the next selection instead, and these
            // events are treated as unexpected.
            Assertions.fail();
        }
    }

    @Override
    public void menuCanceled(MenuEvent e) {
        if (!ActionMenu.isScreenMenuBar()) {
            menu.removeAll();
        } else {
            Assertions.fail();
        }
    }
}
