/*
 * Mouse listener that drives the owning RadioButtonUI hover animation. Entering starts the hover
 * animation only if the button is enabled. Exiting always animates back, so a button disabled
 * while hovered still returns to idle.
 */
package com.alvero.ui.laf;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class RadioButtonMouseHandler extends MouseAdapter {
    final RadioButtonUI owner;

    public RadioButtonMouseHandler(RadioButtonUI owner) {
        this.owner = owner;
    }

    @Override
    public void mouseEntered(MouseEvent e) {
        if (e == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        if (!owner.button.isEnabled()) {
            return;
        }
        owner.hoverModel.animateTo(true);
    }

    @Override
    public void mouseExited(MouseEvent e) {
        if (e == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        owner.hoverModel.animateTo(false);
    }
}
