/*
 * An Animator whose repaint goes to the owning ButtonUI2's button, so each repaint request from
 * the animator redraws that button.
 */
package com.alvero.ui.laf;

import javax.swing.JComponent;

class RepaintTracker extends Animator {
    final ButtonUI2 owner;

    RepaintTracker(ButtonUI2 owner, JComponent component) {
        super(component);
        this.owner = owner;
    }

    @Override
    public void repaint() {
        owner.button.repaint();
    }
}
