/*
 * Moves the hover animation toward the hovered state when the mouse enters the slider, and back
 * toward idle when it leaves.
 */
package com.alvero.ui.laf;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ThumbMouseListener extends MouseAdapter {

    ThumbMouseListener(CustomSliderUI customsliderui) {
        sliderUI = customsliderui;
    }

    public void mouseEntered(MouseEvent mouseevent) {
        sliderUI.hoverTracker.animateTo(true);
    }

    public void mouseExited(MouseEvent mouseevent) {
        sliderUI.hoverTracker.animateTo(false);
    }

    final CustomSliderUI sliderUI;
}
