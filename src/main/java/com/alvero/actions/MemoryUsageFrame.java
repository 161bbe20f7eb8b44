/*
 * Frame that ties a Swing timer to its lifetime: the timer starts once the frame becomes
 * displayable and stops when the frame is disposed.
 */
package com.alvero.actions;

import javax.swing.JFrame;
import javax.swing.Timer;

class MemoryUsageFrame extends JFrame {
	final Timer timer;
	final MemoryUsageAction memoryUsageAction;

	MemoryUsageFrame(MemoryUsageAction memoryUsageAction, String title, Timer timer) {
		super(title);
		this.memoryUsageAction = memoryUsageAction;
		this.timer = timer;
	}

	@Override
	public void addNotify() {
		super.addNotify();
		timer.start();
	}

	@Override
	public void dispose() {
		// The timer is stopped before the window's resources are released.
		timer.stop();
		super.dispose();
	}
}
