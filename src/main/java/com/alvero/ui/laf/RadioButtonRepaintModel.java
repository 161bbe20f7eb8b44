/*
 * Animator whose repaint step redraws the owning radio button, so transitions built on it become
 * visible.
 */
package com.alvero.ui.laf;

import javax.swing.JComponent;

class RadioButtonRepaintModel extends Animator {
    final RadioButtonUI owner;

    RadioButtonRepaintModel(RadioButtonUI owner, JComponent component) {
        super(component);
        this.owner = owner;
    }

    @Override
    public void repaint() {
        owner.button.repaint();
    }
}
