/*
 * Combo cell renderer that draws each value's toString text in the default style and rejects null
 * values. It is built through the DummyArg constructor.
 */
package com.alvero.ui.laf;

import com.alvero.ui.StyledColor;

import com.alvero.ui.ListItemRenderer;

final class ComboItemRenderer extends ListItemRenderer {
    private ComboItemRenderer() {
    }

    protected void renderValue(Object value) {
        if (value == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        addText(value.toString(), StyledColor.DEFAULT);
    }

    public ComboItemRenderer(DummyArg arg) {
        this();
    }
}
