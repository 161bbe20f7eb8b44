/*
 * Routes each registered component's mouse events to the tooltip manager: entering schedules a
 * show, and leaving starts the delayed hide.
 */
package com.alvero.n.tooltip;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class TooltipMouseListener extends MouseAdapter {
	final TooltipManager owner;

	TooltipMouseListener(TooltipManager owner) {
		this.owner = owner;
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		if (e == null) throw new IllegalArgumentException("Parameter 1 must not be null");
		owner.scheduleShow(e);
	}

	@Override
	public void mouseExited(MouseEvent e) {
		if (e == null) throw new IllegalArgumentException("Parameter 1 must not be null");
		owner.onMouseExited();
	}

	/**
	 * Before a popup exists, each move restarts the show delay; once a popup is shown, each move
	 * rebuilds it at the new point with fresh content.
	 */
	@Override
	public void mouseMoved(MouseEvent event) {
		if (event == null) throw new IllegalArgumentException("Parameter 1 must not be null");
		if (owner.currentPopup == null) {
			owner.scheduleShow(event);
		} else {
			owner.showTooltip(event);
		}
	}
}
