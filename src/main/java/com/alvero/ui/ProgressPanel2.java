/*
 * Swing panel that shows a tracker's text and percentage. Tracker changes reach it through
 * ProgressChangeListener, which starts a one-shot 100 ms timer; ProgressUpdateListener then copies
 * the tracker's state into the label and progress bar. The change listener is registered only
 * between addNotify and removeNotify.
 */
package com.alvero.ui;

import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JProgressBar;
import javax.swing.Timer;

final class ProgressPanel2 extends JComponent {
	final ProgressTracker tracker;
	private final ProgressChangeListener changeListener;
	final Timer timer;
	final WideLabel label;
	final JProgressBar progressBar;

	public ProgressPanel2(final ProgressTracker tracker) {
		super();
		if (tracker == null) {
			throw new IllegalArgumentException("Parameter 1 must not be null");
		}
		this.tracker = tracker;
		this.changeListener = new ProgressChangeListener(ProgressPanel2.this);
		// Non-repeating, so each refresh needs a new start, either from a change event or from
		// ProgressUpdateListener itself.
		this.timer = new Timer(100, new ProgressUpdateListener(ProgressPanel2.this));
		this.timer.setRepeats(false);
		this.label = new WideLabel(ProgressPanel2.this);
		this.progressBar = new JProgressBar();
		this.progressBar.setStringPainted(true);
		ProgressPanel2.this.setLayout(new GridBagLayout());
		// The Insets give the label a 3-pixel bottom gap before the bar.
		ProgressPanel2.this.add(this.label, new LayoutConstraints(0, 0, 1, 1, 1, 1, Anchor.SOUTH, Fill.HORIZONTAL, new Insets(0, 0, 3, 0)));
		ProgressPanel2.this.add(this.progressBar, new LayoutConstraints(0, 1, 1, 1, 1, 1, Anchor.NORTH, Fill.HORIZONTAL));
	}

	@Override
	public void setOpaque(final boolean isOpaque) {
		// Only the progress bar's opacity changes; super is not called, so the panel's own opaque
		// flag stays as it was.
		this.progressBar.setOpaque(isOpaque);
	}

	@Override
	public void addNotify() {
		super.addNotify();
		// Registering here rather than in the constructor means the tracker drops its reference to
		// the panel once the panel is removed.
		this.tracker.addChangeListener(this.changeListener);
	}

	@Override
	public void removeNotify() {
		// Mirrors addNotify, so a removed panel receives no further tracker events.
		this.tracker.removeChangeListener(this.changeListener);
		super.removeNotify();
	}
}
