/*
 * Focus listener on the scroll pane's view that animates the pane's focus colors in when focus is
 * gained. It animates them out only on a permanent focus loss. A temporary loss, such as one
 * caused by a window switch, keeps the highlight.
 */
package com.alvero.ui.laf;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

class ScrollPaneFocusListener implements FocusListener {
    final ScrollPaneUI owner;


    public ScrollPaneFocusListener(ScrollPaneUI owner) {
        this.owner = owner;
    }

    @Override
    public void focusGained(FocusEvent e) {
        if (e == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        owner.repaintModel.animateTo(true);
    }

    @Override
    public void focusLost(FocusEvent e) {
        if (e == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (e.isTemporary()) {
            return;
        }

        owner.repaintModel.animateTo(false);
    }
}
