/*
 * Coalesces tracker change events for ProgressPanel2: each event starts the panel's one-shot 100
 * ms timer unless it is already pending, so a burst of changes leads to a single refresh by
 * ProgressUpdateListener.
 */
package com.alvero.ui;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class ProgressChangeListener implements ChangeListener {
	final ProgressPanel2 panel;

	ProgressChangeListener(final ProgressPanel2 panel) {
		this.panel = panel;
	}

	@Override
	public void stateChanged(final ChangeEvent e) {
		// Events that arrive while a refresh is pending need nothing more; the pending refresh
		// reads the latest tracker state.
		if (!ProgressChangeListener.this.panel.timer.isRunning()) {
			ProgressChangeListener.this.panel.timer.start();
		}
	}
}
