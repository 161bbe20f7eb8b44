/*
 * Animator whose repaint step calls back into the scroll bar UI, so only the thumb area is
 * redrawn.
 */
package com.alvero.ui.laf;

import javax.swing.JComponent;

class ScrollBarRepaintModel extends Animator {
    final GradientScrollBarUI owner;

    ScrollBarRepaintModel(GradientScrollBarUI owner, JComponent component) {
        super(component);
        this.owner = owner;
    }


    @Override
    public void repaint() {
        owner.repaintThumb();
    }
}
