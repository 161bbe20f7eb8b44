/*
 * Empty component enabling mouse, motion and wheel events so it receives them without listeners.
 */
package com.alvero.n.menu;

import java.awt.AWTEvent;

import javax.swing.JComponent;

final class MenuEventPane extends JComponent {
	public MenuEventPane() {
		enableEvents(AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK | AWTEvent.MOUSE_WHEEL_EVENT_MASK);
	}
}
