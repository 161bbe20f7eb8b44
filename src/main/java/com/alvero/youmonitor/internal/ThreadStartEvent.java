/*
 * Debug-only internal event marking a thread start, holding a thread id and a parent event. It
 * renders the label Thread start with the id styled as secondary text, and its summary uses the
 * same text.
 */
package com.alvero.youmonitor.internal;

import com.alvero.ui.RichLabel;
import com.alvero.ui.Spacing;
import com.alvero.ui.StyledColor;
import com.alvero.youmonitor.Event;

public class ThreadStartEvent extends InternalEvent {
	private final int threadId2;

	public ThreadStartEvent(long startTime, int threadId2, Event parent) {
		super(startTime);
		this.threadId2 = threadId2;
		this.parent = parent;
	}

	@Override
	public void writeEvent(RichLabel store) {
		if (store == null) {
			throw new IllegalArgumentException("Parameter 1 must not be null");
		}
		store.appendText("Thread start");
		store.appendSpacing(Spacing.small);
		// An id of 7 shows as ID=7.
		store.appendStyled("ID=" + (threadId2), StyledColor.secondary);
	}

	@Override
	public String getSummary() {
		final String string = "Thread start ID=" + (threadId2);
		if (string == null) {
			throw new IllegalStateException("Method must not return null");
		}
		return string;
	}
}
