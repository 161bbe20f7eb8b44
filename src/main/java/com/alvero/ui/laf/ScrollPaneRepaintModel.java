/*
 * Animator whose repaint step redraws the whole owning scroll pane, so its background and border
 * colors update together.
 */
package com.alvero.ui.laf;

import javax.swing.JComponent;

class ScrollPaneRepaintModel extends Animator {
    final ScrollPaneUI owner;

    ScrollPaneRepaintModel(ScrollPaneUI owner, JComponent component) {
        super(component);
        this.owner = owner;
    }

    @Override
    public void repaint() {
        owner.scrollPane.repaint();
    }
}
