/*
 * Holds one task's overall percentage and status text and notifies change listeners when either
 * changes. Nested work is described with pushRange and popRange: each segment maps 0..100 of the
 * inner step into its share of the outer one, and recalculate folds the stack into baseProgress
 * and scale. setProgress maps a local percentage through them and only ever raises the overall
 * value. ProgressRange and ProgressCounter turn item counts into such calls, and getCurrent finds
 * the running thread's tracker.
 */
package com.alvero.ui;

import com.alvero.NamedThread;
import com.alvero.snapshot.BitSetMarker;
import com.alvero.util.Assertions;
import com.alvero.util.Ticker;

import java.util.ArrayList;
import java.util.Stack;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ProgressTracker {
	/**
	 * Notified synchronously, in registration order, on the thread that changed the state.
	 */
	private final ArrayList<ChangeListener> listeners = new ArrayList<ChangeListener>(2);
	/**
	 * Nested segments, outermost first.
	 */
	private final Stack<ProgressSegment> rangeStack = new Stack<ProgressSegment>();
	/**
	 * Overall percentage; only reset lowers it.
	 */
	private int progress = 0;
	/**
	 * Set by recalculate from rangeStack: local percent p shows as baseProgress + scale * p.
	 */
	private int baseProgress;
	private double scale;
	private String text;
	private boolean indeterminate;

	/**
	 * Throttles Assertions.pause in setProgress to once per 250 ms.
	 */
	private long lastNotifyTime = 0;
	private Ticker timer = new Ticker();

	/**
	 * Shared tracker handed to threads that are not a NamedThread.
	 */
	private static final ProgressTracker NULL_TRACKER = new NullProgressTracker();

	public static ProgressTracker getCurrent() {
		final Thread t = Thread.currentThread();

		// A NamedThread without a tracker leads to IllegalStateException rather than a null
		// result.
		final ProgressTracker tracker = t instanceof NamedThread ? ((NamedThread) t).getProgressTracker() : NULL_TRACKER;
		if (tracker == null) {
			throw new IllegalStateException("Method must not return null");
		}
		return tracker;
	}

	public ProgressTracker() {
		progress = 0;
		scale = 1;
		baseProgress = 0;
		text = "";
		lastNotifyTime = 0;
	}

	/**
	 * Also drops every pushed range; no event is fired, so listeners see 0 only after the next
	 * change.
	 */
	public void reset() {
		progress = 0;
		rangeStack.clear();
		recalculate();
	}

	public void addChangeListener(final ChangeListener listener) {
		listeners.add(listener);
	}

	public void removeChangeListener(final ChangeListener listener) {
		listeners.remove(listener);
	}

	private void fireStateChanged() {
		final ChangeEvent e = new ChangeEvent(this);
		// The listener count is read once before the loop.
		for (int i = 0, size = listeners.size(); i < size; i++) {
			final ChangeListener changelistener = listeners.get(i);
			changelistener.stateChanged(e);
		}
	}

	public void pushRange(final int start, final int end) {
		// Rejects, for example, [50, 50] or [-1, 10].
		if ((start < 0) || (start > 100) || (end < 0) || (end > 100) || (start >= end)) {
			throw new IllegalArgumentException("wrong range: [" + start + ", " + end + "]");
		}

		// Moves overall progress to start under the current mapping before pushing, so the new
		// range begins where the bar already stands.
		setProgress(start);
		rangeStack.push(new ProgressSegment(start, end));
		recalculate();
	}

	public ProgressRange createRange(final int start, final int end, final int count) {
		pushRange(start, end);
		final ProgressRange range = new ProgressRange(ProgressTracker.this, start, end, count, null);
		if (range == null) {
			throw new IllegalStateException("Method must not return null");
		}
		return range;
	}

	/**
	 * For the stack [20,60],[50,100]: the first segment gives base 20 and scale 0.4; the second
	 * adds 50 * 0.4 = 20, giving base 40 and scale 0.2, so local 50 shows as 50.
	 */
	private void recalculate() {
		scale = 1;
		baseProgress = 0;
		final int size = rangeStack.size();
		for (int i = 0; i < size; i++) {
			final ProgressSegment segment = rangeStack.get(i);
			baseProgress += segment.start * scale;
			scale *= (segment.end - segment.start) / 100d;
		}
	}

	public void popRange() {
		// Stack.pop throws EmptyStackException on an empty stack, so each popRange must pair with
		// an earlier pushRange.
		final ProgressSegment segment = rangeStack.pop();
		recalculate();
		// Jumps to end - 1 under the outer mapping: popping [50,100] inside [20,60] gives 20 +
		// (int)(0.4 * 99) = 59.
		setProgress(segment.end - 1);
	}

	public void setProgress(final long progress, final long total) {
		setProgress(percentOf(progress, total));
	}

	public static int percentOf(final long progress, final long total) {
		// Long division truncates, so 1 of 3 gives 33; a total of 0 throws ArithmeticException.
		return (int) (100 * progress / total);
	}

	public void setProgress(final int percent) {
		// The timer ticks before and after the mapping and listener calls.
		tick();
		final int pg = baseProgress + (int) (scale * percent);
		// Equal or lower values return early with no event.
		if (pg <= progress) {
			return;
		}
		progress = pg;
		fireStateChanged();
		final long currentTime = System.currentTimeMillis();
		// Assertions.pause runs at most once per 250 ms of wall time, and only on calls that
		// raised progress.
		if (currentTime - lastNotifyTime > 250) {
			lastNotifyTime = currentTime;
			Assertions.pause(1);
		}
		tick();
	}

	public int getProgress() {
		return progress;
	}

	public final Ticker getTimer() {
		final Ticker result = this.timer;
		if (result == null) {
			throw new IllegalStateException("Method must not return null");
		}
		return result;
	}

	public final void setTimer(final Ticker timer) {
		if (timer == null) {
			throw new IllegalArgumentException("Parameter 1 must not be null");
		}
		this.timer = timer;
	}

	public final void tick() {
		timer.tick();
	}

	public String getText() {
		return text;
	}

	public void setText(final String text) {
		final String oldValue = this.text;
		this.text = text;
		// Null-aware comparison: null to "" fires, while null to null and equal strings do not.
		if (oldValue != null && !oldValue.equals(text) || text != null && !text.equals(oldValue)) {
			fireStateChanged();
		}
	}

	public final boolean isIndeterminate() {
		return this.indeterminate;
	}

	public final void setIndeterminate(final boolean indeterminate) {
		final boolean oldValue = this.indeterminate;
		this.indeterminate = indeterminate;
		if (oldValue != indeterminate) {
			fireStateChanged();
		}
	}

	/**
	 * The counter reports through this tracker's current mapping without pushing a new range.
	 */
	public ProgressCounter createCounter(final BitSetMarker bitset) {
		if (bitset == null) {
			throw new IllegalArgumentException("Parameter 1 must not be null");
		}
		return new ProgressCounter(this, bitset, null);
	}

	// Callers name the members above in several ways; each alias below is one of them.

	public void setMessage(final String text) {
		setText(text);
	}

	public void setRange(final int start, final int end) {
		pushRange(start, end);
	}

	public void endStep() {
		popRange();
	}

	public ProgressCounter iterate(final BitSetMarker bitset) {
		return createCounter(bitset);
	}

	public ProgressCounter track(final BitSetMarker bitset) {
		return createCounter(bitset);
	}
}
