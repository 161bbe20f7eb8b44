/*
 * Collects the distinct methods marked in a snapshot for a cost type and lets the user pick one
 * from a lookup popup. The constructor fills the methods array once. showDialog sets up a popup
 * whose MethodNameMatcher searches that array and whose listener receives the chosen MethodEntry.
 */
package com.alvero.actions;

import com.alvero.snapshot.BitIterator;
import com.alvero.snapshot.MethodProbe;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.ui.CostType;
import com.alvero.ui.FilterManager;
import com.alvero.ui.MainFrame;
import com.alvero.classlookup.LookupListener;
import com.alvero.classlookup.LookupPopup;

import java.util.HashSet;

public final class MethodCatalog {
	/**
	 * Holds distinct methods in HashSet iteration order, and sorting by name happens later in
	 * MethodNameMatcher.
	 */
	final MethodProbe[] methods;

	public MethodCatalog(SnapshotDatabase snapshot, CostType columnType) {
		if (snapshot == null) {
			throw new IllegalArgumentException("Parameter 1 must not be null");
		}
		if (columnType == null) {
			throw new IllegalArgumentException("Parameter 2 must not be null");
		}

		HashSet<MethodProbe> set = new HashSet<>();
		FilterManager selectedMethodManager = FilterManager.getInstance();
		// Each marked metric id maps to a method, and the set keeps one element per distinct
		// method, so two ids that resolve to equal probes add only one.
		BitIterator metrics = selectedMethodManager.getMetricMarks(snapshot, columnType, null);
		while (metrics.advance()) {
			set.add(snapshot.getMethod(metrics.getCurrent()));
		}
		methods = set.toArray(MethodProbe.EMPTY);
	}

	/**
	 * Shows popup to pick any method from {@link #methods}.
	 */
	public final void showDialog(MainFrame mainFrame, MethodProbe selectedMethod, LookupListener<MethodEntry> selectionListener) {
		if (mainFrame == null) {
			throw new IllegalArgumentException("Parameter 1 must not be null");
		}
		if (selectionListener == null) {
			throw new IllegalArgumentException("Parameter 3 must not be null");
		}
		LookupPopup popup = new LookupPopup<>(mainFrame, selectionListener);
		// With no selected method, the popup gets null as its initial text.
		popup.setInitialText(selectedMethod != null ? selectedMethod.getName() : null);
		popup.setTitle("Method by Name");
		popup.setHint("Enter method name:");
		popup.setRenderer(new ObjectLabelRenderer());
		// The matcher keeps a reference to this catalog and reads its methods on every search.
		popup.setSource(new MethodNameMatcher(this, selectedMethod));
	}
}
