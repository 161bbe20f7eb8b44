/*
 * Orders method entries by method name ignoring case, so "getSize" and "GETSIZE" compare as equal.
 * Arguments that are not MethodEntry objects fail the cast.
 */
package com.alvero.actions;

import com.alvero.snapshot.MethodProbe;

import java.util.Comparator;

final class MethodNameComparator implements Comparator {
	public int compareByName(MethodEntry o1, MethodEntry o2) {
		MethodProbe m1 = o1.method;
		MethodProbe m2 = o2.method;
		return m1.getName().compareToIgnoreCase(m2.getName());
	}

	@Override
	public int compare(Object o1, Object o2) {
		return compareByName((MethodEntry) o1, (MethodEntry) o2);
	}
}
