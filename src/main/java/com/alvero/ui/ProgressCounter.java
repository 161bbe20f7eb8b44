/*
 * Walks the set bits of a BitSetMarker while reporting progress: each successful advance moves the
 * bit iterator and counts one step of a ProgressRange sized to bitset.count(), which forwards to
 * the tracker every step-th call.
 */
package com.alvero.ui;

import com.alvero.snapshot.BitIterator;
import com.alvero.snapshot.BitSetMarker;

public final class ProgressCounter {
	private final BitIterator counter;
	private final ProgressRange range;

	final ProgressTracker tracker;

	/**
	 * tracker must not be null either, since ProgressRange rejects it.
	 */
	private ProgressCounter(final ProgressTracker tracker, final BitSetMarker bitset) {
		if (bitset == null) {
			throw new IllegalArgumentException("Parameter 1 must not be null");
		}
		this.tracker = tracker;
		counter = bitset.iterator();
		// The range spans 0..100, so its step is count / 100; 500 set bits report on every 5th
		// advance.
		range = new ProgressRange(tracker, 0, 100, bitset.count(), null);
	}

	public int getValue() {
		return counter.getCurrent();
	}

	/**
	 * Progress moves only when the iterator moved, so the final call that returns false adds no
	 * step.
	 */
	public boolean advance() {
		final boolean result = counter.advance();
		if (result) {
			range.advance();
		}
		return result;
	}

	public ProgressCounter(final ProgressTracker tracker, final BitSetMarker bitset, final EmptyTag tag) {
		this(tracker, bitset);
	}
}
