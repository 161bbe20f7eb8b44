/*
 * Copies the non-null SwitchableColor given at construction onto the decorated component's
 * foreground each time updateUi runs, so a component must be attached before that call.
 */
package com.alvero.ui.laf;

import com.alvero.ui.SwitchableColor;
import com.alvero.util.Asserts;

public final class ForegroundColorUpdater extends ComponentDecoration<SwitchableColor> {

    public ForegroundColorUpdater(SwitchableColor value) {
        super(value);

        if (value == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
    }

    @Override
    public void updateUi() {
        if (component == null) {
            Asserts.fail();
        }

        component.setForeground(value);
    }
}
