package com.alvero.ui;

import java.awt.Color;

/**
 * <p>Renderer that shows a dot icon in a color chosen for each value, followed by the value's text.</p>
 *
 * @param <T> Type of value to render. Its text is taken from {@link Object#toString()}.
 *            Values must not be {@code null}.
 */
public abstract class ColorizedRenderer<T> extends ListItemRenderer<T> {

    /**
     * Creates a new renderer.
     */
    public ColorizedRenderer() {
        super();
    }

    /**
     * @param value Component value to get color for.
     * @return Color to display.
     */
    protected abstract Color getColor(T value);

    @Override
    protected final void renderValue(T value) {
        // Null is rejected before getColor, so subclasses never receive null.
        if (value == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        Color color = getColor(value);
        // Asks the subclass for the color and makes a new dot icon on every render.
        setIcon(new DotIcon(color));
        setSpacing(Spacing.small);
        // The label text is always the value's toString.
        setText(value.toString());
    }
}
