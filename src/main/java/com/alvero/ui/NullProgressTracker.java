/*
 * Progress tracker that discards every update: listener registration, range pushes and progress or
 * text changes do nothing, and it reports 0 percent and empty text. ProgressTracker.getCurrent
 * hands it to threads that carry no tracker, so progress code can run without checks.
 */
package com.alvero.ui;

import javax.swing.event.ChangeListener;

final class NullProgressTracker extends ProgressTracker {
	@Override
	public void reset() {
	}

	/**
	 * Listeners are never stored, so the inherited fireStateChanged, still reached through
	 * setIndeterminate, notifies no one.
	 */
	@Override
	public void addChangeListener(final ChangeListener listener) {
	}

	@Override
	public void removeChangeListener(final ChangeListener listener) {
	}

	@Override
	public void pushRange(final int start, final int end) {
	}

	@Override
	public void popRange() {
	}

	@Override
	public void setProgress(final long progress, final long total) {
	}

	@Override
	public void setProgress(final int percent) {
	}

	@Override
	public int getProgress() {
		return 0;
	}

	@Override
	public String getText() {
		return "";
	}

	@Override
	public void setText(final String text) {
	}
}
