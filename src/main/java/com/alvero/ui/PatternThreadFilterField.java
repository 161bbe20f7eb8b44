/*
 * A pattern field that tells its owning thread filter panel whenever its matcher changes. The
 * panel reads the current matcher itself when it builds a selection.
 */
package com.alvero.ui;

import com.alvero.settings.StringArrayPreference;

import java.util.regex.Matcher;

class PatternThreadFilterField extends PatternField {
	final ThreadStateFilterPanel owner;

	PatternThreadFilterField(ThreadStateFilterPanel owner, String name, StringArrayPreference preference,
			boolean allowExclamationMarkAsTrueChar) {
		super(name, preference, allowExclamationMarkAsTrueChar);
		this.owner = owner;
	}

	@Override
	protected void onMatcherChanged(Matcher matcher) {
		// The new matcher is not passed on. The owner reads currentMatcher() when it rebuilds its
		// filter.
		this.owner.onFilterChanged();
	}
}
