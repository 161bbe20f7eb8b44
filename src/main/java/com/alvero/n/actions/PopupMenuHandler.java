/*
 * Cleans up a ContextPopupMenu whenever it is hidden or cancelled. Its items are removed, the
 * shared ancestor listener is detached from its component, and the static current popup is
 * cleared.
 */
package com.alvero.n.actions;

import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

final class PopupMenuHandler implements PopupMenuListener {

    final ContextPopupMenu menu;

    PopupMenuHandler(ContextPopupMenu menu) {
        this.menu = menu;
    }

    public void popupMenuWillBecomeVisible(PopupMenuEvent event) {
    }

    public void popupMenuWillBecomeInvisible(PopupMenuEvent event) {
        reset();
    }

    public void popupMenuCanceled(PopupMenuEvent event) {
        reset();
    }

    private void reset() {
        menu.removeAll();
        menu.component.removeAncestorListener(ContextPopupMenu.ancestorListener);
        ContextPopupMenu.current = null;
    }
}
