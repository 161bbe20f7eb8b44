package com.alvero.n.actions;

import java.awt.EventQueue;

import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

/**
 * This listener will uninstall current context popup when its component is removed from UI hierarchy.
 */
final class PopupAncestorListener implements AncestorListener {

    public void ancestorAdded(AncestorEvent event) {
    }

    public void ancestorRemoved(AncestorEvent event) {
        // Deferred to a later event, and hides whichever popup is current at that time, not
        // necessarily the one for this component.
        EventQueue.invokeLater(ContextPopupMenu::hideCurrent);
    }

    public void ancestorMoved(AncestorEvent event) {
    }
}
