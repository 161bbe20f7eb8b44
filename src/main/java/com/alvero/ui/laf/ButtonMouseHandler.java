/*
 * A mouse listener that drives a ButtonUI2's hover animation through the owner's package-private
 * fields: entering moves the owner's animator toward true and leaving moves it back to false.
 */
package com.alvero.ui.laf;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class ButtonMouseHandler extends MouseAdapter {
    final ButtonUI2 owner;

    ButtonMouseHandler(final ButtonUI2 owner) {
        this.owner = owner;
    }

    @Override
    public void mouseEntered(final MouseEvent e) {
        if (e == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        // A disabled button ignores entry, so it never animates into hover; exit has no such
        // check, so a button disabled while hovered still settles back.
        if (!owner.button.isEnabled()) return;
        owner.animator.animateTo(true);
    }

    @Override
    public void mouseExited(final MouseEvent e) {
        if (e == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        owner.animator.animateTo(false);
    }
}
