/*
 * Checked exception carrying only a message, so callers must catch or declare it.
 */
package com.alvero.snapshot;

/**
 * A memory pool that the snapshot's properties do not describe completely.
 */
public class PoolException extends Exception {
    public PoolException(String message) {
        super(message);
    }
}
