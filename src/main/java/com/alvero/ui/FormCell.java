/*
 * An immutable pairing of a form component with its width mode, read by FormPanel2 in layout,
 * sizing and text export.
 */
package com.alvero.ui;

import javax.swing.JComponent;

/**
 * Form cell
 */
final class FormCell {
	public final JComponent component;

	/**
	 * When true, FormPanel2 stretches the component to the panel's right edge.
	 */
	public final boolean fillWidth;

	/**
	 * @param component
	 *            component
	 * @param fillWidth
	 *            fill space
	 */
	public FormCell(JComponent component, boolean fillWidth) {
		if (component == null) {
			throw new IllegalArgumentException("Parameter 1 must not be null");
		}
		this.component = component;
		this.fillWidth = fillWidth;
	}
}
