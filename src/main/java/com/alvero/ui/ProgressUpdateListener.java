/*
 * Timer callback that refreshes a ProgressPanel2 from its tracker: it copies the indeterminate
 * flag, the percentage and the text into the bar and label, then widens the enclosing
 * FloatingWindow when the content needs more room. Widening keeps the window centered horizontally
 * and never shrinks it.
 */
package com.alvero.ui;

import com.alvero.util.Asserts;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ProgressUpdateListener implements ActionListener {
	final ProgressPanel2 panel;

	ProgressUpdateListener(final ProgressPanel2 panel) {
		this.panel = panel;
	}

	@Override
	public void actionPerformed(final ActionEvent e) {
		final ProgressPanel2 pnl = ProgressUpdateListener.this.panel;

		// Stopped first, so a change during this refresh can start a fresh countdown.
		pnl.timer.stop();

		final int progress = pnl.tracker.getProgress();

		final boolean indeterminate = pnl.tracker.isIndeterminate();
		pnl.progressBar.setIndeterminate(indeterminate);
		// While indeterminate the percentage string is hidden and the bar's value is left as it
		// was.
		pnl.progressBar.setStringPainted(!indeterminate);
		if (!indeterminate) {
			pnl.progressBar.getModel().setValue(progress);
			pnl.progressBar.setString(progress + "%");
		}
		pnl.label.setText(pnl.tracker.getText());

		// The panel must sit inside a FloatingWindow; Asserts.fail marks the other case.
		final FloatingWindow w = SwingUtil.getAncestor(FloatingWindow.class, pnl.label);
		if (w == null) {
			Asserts.fail();
		}
		if (w.getX() > 0) {
			final int currentWidth = w.getWidth();
			final int preferredWidth = w.getPreferredSize().width;
			if (preferredWidth > w.getWidth()) {
				// Shifts left by half the growth to stay centered: width 300 growing to 360 moves
				// x left by 30.
				w.setBounds(w.getX() - (preferredWidth - currentWidth) / 2, w.getY(), preferredWidth, w.getHeight());
				pnl.label.revalidate();
				w.doLayout();
			}
		} else if (w.isShowing()) {
			pnl.timer.start();
		}
	}
}
