/*
 * Internal event with no payload: it renders the word empty plus small spacing and reports the
 * same word as its summary, both visible only through InternalEvent's debug gate.
 */
package com.alvero.youmonitor.internal;

import com.alvero.ui.RichLabel;
import com.alvero.ui.Spacing;

public class EmptyEvent extends InternalEvent {
	public EmptyEvent(long startTime) {
		super(startTime);
	}

	@Override
	public void writeEvent(RichLabel options) {
		if (options == null) {
			throw new IllegalArgumentException("Parameter 1 must not be null");
		}
		options.appendText("empty");
		options.appendSpacing(Spacing.small);
	}

	@Override
	public String getSummary() {
		final String string = "empty";
		if (string == null) {
			throw new IllegalStateException("Method must not return null");
		}
		return string;
	}
}
