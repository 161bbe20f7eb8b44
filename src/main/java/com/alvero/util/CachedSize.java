/*
 * Int counterpart of the cached flag: subclasses supply compute(), and no locking guards valid or
 * value.
 */
package com.alvero.util;

/**
 * A lazily computed size: get() computes it on first use and keeps it until reset().
 */
public abstract class CachedSize {
    private boolean valid;
    private int value;

    protected abstract int compute();

    public final int get() {
        if (!valid) {
            // valid is set only after compute() returns, so the next get() retries a compute()
            // that threw.
            value = compute();
            valid = true;
        }
        return value;
    }

    public final void reset() {
        valid = false;
    }
}
