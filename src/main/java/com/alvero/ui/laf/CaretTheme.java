/*
 * Holds one caret colour, the same object as LafTheme.BORDER.
 */
package com.alvero.ui.laf;

import javax.swing.plaf.ColorUIResource;

import com.alvero.ui.theme.WeakInstanceRegistry;

public final class CaretTheme extends WeakInstanceRegistry {
    public final ColorUIResource color = LafTheme.BORDER;
}
