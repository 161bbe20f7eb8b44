/*
 * Button model that keeps the button armed for as long as it stays pressed, whatever value
 * setArmed is given.
 */
package com.alvero.ui.laf;

import javax.swing.DefaultButtonModel;

class ArrowButtonModel extends DefaultButtonModel {
    final ComboArrowButton button;

    ArrowButtonModel(ComboArrowButton arrowButton) {
        button = arrowButton;
    }

    public void setArmed(boolean b) {
        super.setArmed(isPressed() || b);
    }
}
