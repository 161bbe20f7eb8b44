/*
 * Wraps a method probe for lookup results. Two entries are equal only when they hold the same
 * probe reference, and hashCode delegates to the probe, so a null probe makes hashCode throw.
 */
package com.alvero.actions;

import com.alvero.snapshot.MethodProbe;

public final class MethodEntry {
	public final MethodProbe method;

	public MethodEntry(MethodProbe method) {
		this.method = method;
	}

	@Override
	public boolean equals(Object o) {
		return (o instanceof MethodEntry) && (method == ((MethodEntry) o).method);
	}

	@Override
	public int hashCode() {
		return method.hashCode();
	}
}
