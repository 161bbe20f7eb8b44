package com.alvero.n.menu;

/**
 * Immutable int holder; isZero is true only for a value of exactly 0.
 */
public final class Counter {
	private final int	value;

	public Counter(final int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	public boolean isZero() {
		return value == 0;
	}
}
