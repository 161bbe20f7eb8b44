/*
 * Lookup source over a MethodCatalog. search returns entries whose whole method name matches the
 * supplied regex matcher, sorted by name ignoring case. accept is true for the entry whose method
 * equals the one selected when the popup opened.
 */
package com.alvero.actions;

import com.alvero.snapshot.MethodProbe;
import com.alvero.classlookup.LookupSource;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

import javax.swing.JPanel;

final class MethodNameMatcher implements LookupSource {
	private final MethodProbe selected;
	final MethodCatalog catalog;

	public MethodNameMatcher(MethodCatalog catalog, MethodProbe selected) {
		this.catalog = catalog;
		this.selected = selected;
	}

	/**
	 * Only the matcher decides which names match, and matches() requires the whole name to match.
	 * For example, a matcher for "get.*" accepts "getName" but not "forget".
	 */
	public MethodEntry[] findMatches(Matcher matcher, String pattern, JPanel richOptions) {
		if (matcher == null) {
			throw new IllegalArgumentException("Parameter 1 must not be null");
		}
		if (pattern == null) {
			throw new IllegalArgumentException("Parameter 2 must not be null");
		}

		List<MethodEntry> result = new ArrayList<>();
		for (MethodProbe method : catalog.methods) {
			// reset rebinds the same Matcher to each name, so one matcher is reused across the
			// loop.
			if (matcher.reset(method.getName()).matches()) {
				result.add(new MethodEntry(method));
			}
		}

		// The sort is stable, so names that are equal ignoring case keep their catalog order.
		result.sort(new MethodNameComparator());
		MethodEntry[] array = result.toArray(new MethodEntry[0]);
		if (array == null) {
			throw new IllegalStateException("Method must not return null");
		}
		return array;
	}

	public boolean matches2(MethodEntry item) {
		if (item == null) {
			throw new IllegalArgumentException("Parameter 1 must not be null");
		}

		// Compares with MethodProbe.equals against the method given at construction, which may be
		// null.
		return item.method.equals(selected);
	}

	@Override
	public boolean accept(Object obj) {
		if (obj == null) {
			throw new IllegalArgumentException("Parameter 1 must not be null");
		}

		// The cast throws ClassCastException for anything other than a MethodEntry.
		return matches2((MethodEntry) obj);
	}

	@Override
	public Object[] search(Matcher matcher, String pattern, JPanel richOptions) {
		if (matcher == null) {
			throw new IllegalArgumentException("Parameter 1 must not be null");
		}
		if (pattern == null) {
			throw new IllegalArgumentException("Parameter 2 must not be null");
		}

		MethodEntry[] result = findMatches(matcher, pattern, richOptions);
		if (result == null) {
			throw new IllegalStateException("Method must not return null");
		}
		return result;
	}
}
