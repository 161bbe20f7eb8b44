/*
 * Coloured border for combo popups, marked as a UIResource so a look-and-feel change can replace
 * it. Both constructors reject a null colour, but only after passing it to the superclass
 * constructor.
 */
package com.alvero.ui.laf;

import java.awt.Color;

import javax.swing.plaf.UIResource;

public final class ComboPopupBorder extends ColoredBorder implements UIResource {
    public ComboPopupBorder(Color _color) {
        super(_color);
        if (_color == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
    }

    public ComboPopupBorder(Color color, int top, int left, int bottom, int right) {
        super(color, top, left, bottom, right);
        if (color == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
    }
}
