/*
 * Holds a color plus two extra variants that share its style flags: an active variant that
 * variant(true) returns, and an optional selected variant. When the selected variant exists, its
 * color replaces the base color for painting.
 */
package com.alvero.ui;

import java.awt.Color;

final class DerivedStyledColor extends StyledColor {
	private final StyledColor activeVariant;

	private final StyledColor selectedVariant;

	/**
	 * @param color
	 *            component color
	 * @param activeColor
	 *            color
	 * @param selectedColor
	 *            color or {@code null}
	 * @param style
	 *            style
	 */
	public DerivedStyledColor(Color color, Color activeColor, Color selectedColor, int style) {
		super(color, style);
		if (color == null) {
			throw new IllegalArgumentException("Parameter 1 must not be null");
		}
		if (activeColor == null) {
			throw new IllegalArgumentException("Parameter 2 must not be null");
		}
		this.activeVariant = new StyledColor(activeColor, style);
		this.selectedVariant = selectedColor != null ? new StyledColor(selectedColor, style) : null;
	}

	@Override
	public final Color getPaintColor() {
		// The selected color wins whenever one was given. Otherwise the base color from
		// StyledColor is used. getColor still returns the base color either way.
		final Color result = this.selectedVariant != null ? this.selectedVariant.color : super.getPaintColor();
		if (result == null) {
			throw new IllegalStateException("Method must not return null");
		}
		return result;
	}

	@Override
	public StyledColor variant(boolean active) {
		// variant(false) returns this object, so the inactive state keeps the selected-color
		// override for painting.
		StyledColor result = active ? this.activeVariant : this;
		if (result == null) {
			throw new IllegalStateException("Method must not return null");
		}
		return result;
	}
}
