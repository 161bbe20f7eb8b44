/*
 * A component with a fixed preferred height and zero width, used by FormPanel2 for vertical space
 * between rows.
 */
package com.alvero.ui;

import java.awt.Dimension;

import javax.swing.JComponent;

class SpacerComponent extends JComponent {
	final int height;

	final FormPanel2 owner;

	SpacerComponent(FormPanel2 owner, int height) {
		this.owner = owner;
		this.height = height;
	}

	@Override
	public Dimension getPreferredSize() {
		return new Dimension(0, this.height);
	}
}
