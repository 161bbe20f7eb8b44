/*
 * Draws a one-pixel horizontal line along a component's bottom edge in the menu bar theme's border
 * color, and reserves a one-pixel bottom inset for it.
 */
package com.alvero.ui.laf;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.Border;
import javax.swing.plaf.UIResource;

public final class BottomLineBorder
	implements Border, UIResource
{
	public void paintBorder(Component c, Graphics gOrig, int x, int y, int width, int height) {
		if (gOrig == null) {
			throw new IllegalArgumentException("Parameter 2 must not be null");
		}
		gOrig.setColor(LafTheme.MENU_BAR.borderColor);
		// The line sits on row y + height - 1, the row the bottom inset of 1 reserves, which is
		// why the border reports itself as opaque.
		gOrig.drawLine(x, y + height - 1, x + width - 1, y + height - 1);
	}

	public Insets getBorderInsets(Component c) {
		return new Insets(0, 0, 1, 0);
	}

	public boolean isBorderOpaque() {
		return true;
	}
}
