/*
 * Immutable pair of percentages for one nested range on ProgressTracker's stack; pushRange ensures
 * 0 <= start < end <= 100.
 */
package com.alvero.ui;

final class ProgressSegment {
	public final int start;
	public final int end;

	public ProgressSegment(final int start, final int end) {
		this.start = start;
		this.end = end;
	}
}
