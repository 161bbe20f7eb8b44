/*
 * Base class for events shown only in debug mode. Subclasses supply writeEvent and getSummary; the
 * final writeDetails, getLabel and describe run them only when the yk.ym.debug.internal.events
 * property was true at class load, and otherwise throw UnsupportedOperationException.
 */
package com.alvero.youmonitor.internal;

import com.alvero.snapshot.ConfigProperties;
import com.alvero.ui.RichLabel;
import com.alvero.youmonitor.Event;

public abstract class InternalEvent extends Event {
	public InternalEvent(long startTime) {
		super(startTime);
	}

	protected abstract void writeEvent(RichLabel options);

	// Internal events may only be rendered when this debug property is set
	private static final boolean debugEnabled = ConfigProperties.getBoolean("yk.ym.debug.internal.events", false);

	@Override
	public final void writeDetails(RichLabel options, Object sender) {
		if (options == null) {
			throw new IllegalArgumentException("Parameter 1 must not be null");
		}
		// The argument is checked before the debug gate, so a null label fails with
		// IllegalArgumentException even when debugging is off.
		if (!debugEnabled) {
			throw new UnsupportedOperationException();
		}
		writeEvent(options);
	}

	@Override
	public final String getLabel() {
		if (!debugEnabled) {
			throw new UnsupportedOperationException();
		}
		final String summary = getSummary();
		if (summary == null) {
			throw new IllegalStateException("Method must not return null");
		}
		return summary;
	}

	protected abstract String getSummary();

	@Override
	public final String describe() {
		if (!debugEnabled) {
			throw new UnsupportedOperationException();
		}
		// Class.toString adds its own prefix, giving for example internal event: class=class
		// followed by the full class name.
		final String s = "internal event: class=" + this.getClass();
		if (s == null) {
			throw new IllegalStateException("Method must not return null");
		}
		return s;
	}
}
