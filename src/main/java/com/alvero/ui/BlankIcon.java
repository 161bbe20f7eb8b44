/*
 * Icon that paints nothing but reports a fixed width and height, so it reserves space wherever an
 * Icon is expected.
 */
package com.alvero.ui;

import com.alvero.util.Asserts;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

public final class BlankIcon implements Icon {
    /**
     * Shared 16 by 16 instance; the class holds no mutable state.
     */
    public static final BlankIcon DEFAULT = new BlankIcon(16);

    private final int width;
    private final int height;

    public BlankIcon(int size) {
        this(size, size);
    }

    /**
     * A negative width or height is reported through Asserts.fail(); zero is accepted.
     */
    public BlankIcon(int width, int height) {
        if (width < 0) {
            Asserts.fail();
        }
        if (height < 0) {
            Asserts.fail();
        }
        this.width = width;
        this.height = height;
    }

    /**
     * Draws nothing; only the reported width and height affect layout.
     */
    @Override
    public void paintIcon(Component component, Graphics g, int x, int y) {
    }

    @Override
    public int getIconWidth() {
        return width;
    }

    @Override
    public int getIconHeight() {
        return height;
    }
}
