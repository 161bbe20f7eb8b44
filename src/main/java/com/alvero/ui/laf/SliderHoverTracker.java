/*
 * Hover animator for a CustomSliderUI. When asked to repaint, it repaints only the slider's
 * current thumb bounds rather than the whole slider.
 */
package com.alvero.ui.laf;

import javax.swing.JComponent;
import javax.swing.JSlider;

class SliderHoverTracker extends Animator {

    SliderHoverTracker(CustomSliderUI customsliderui, JComponent jcomponent, JSlider jslider) {
        super(jcomponent);

        owner = customsliderui;
        slider = jslider;
    }

    public void repaint() {
        slider.repaint(owner.getThumbRect());
    }

    final JSlider slider;
    final CustomSliderUI owner;
}
