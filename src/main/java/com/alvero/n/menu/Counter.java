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

	// A dialog's result: 0 is the confirming (OK) choice; callers read it under these names.

	public boolean isOk() {
		return isZero();
	}

	public boolean isConfirmed() {
		return isZero();
	}

	public boolean wasConfirmed() {
		return isZero();
	}

	public int getResultCode() {
		return value;
	}
}
