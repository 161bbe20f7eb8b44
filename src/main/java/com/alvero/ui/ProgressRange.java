/*
 * Turns a count of work items into throttled tracker updates. advance counts one item and, when
 * the count reaches the next threshold, reports current/total to the tracker and moves the
 * threshold on by step. start and end only set step; the ranges pushed on the tracker decide where
 * the percentage lands.
 */
package com.alvero.ui;

import com.alvero.util.Asserts;

public class ProgressRange {
	final ProgressTracker tracker;

	int current;

	int total;
	int step;

	/**
	 * Count at which the next report is sent; it grows by step after each report.
	 */
	int nextThreshold;

	private ProgressRange(final ProgressTracker tracker, final int start, final int end, final int total) {
		if (tracker == null) {
			throw new IllegalArgumentException("Parameter 1 must not be null");
		}
		this.tracker = tracker;
		if (end <= start) Asserts.fail();
		if (end <= 0) Asserts.fail();
		this.total = total;
		current = 0;
		// Total 400 over start 20 and end 60 gives step 10; a total smaller than end - start gives
		// step 0, so every advance reports.
		step = total / (end - start);
		if (step < 0) Asserts.fail();
		nextThreshold = step;
	}

	public void advance() {
		current++;
		// Calls beyond total are counted but never reported.
		if (current > total) return;
		if (current < nextThreshold) return;
		// After createRange(20, 60, 400), at current 50 the tracker gets 12 percent, which shows
		// as 20 + 0.4 * 12 = 24.
		tracker.setProgress(current, total);
		nextThreshold += step;
	}

	public ProgressRange(final ProgressTracker tracker, final int start, final int end, final int total, final EmptyTag tag) {
		this(tracker, start, end, total);
	}
}
