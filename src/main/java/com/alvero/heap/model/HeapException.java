/*
 * Exception for heap failures that requires both a message and a cause; the checks come after
 * super because the constructor call must come first.
 */
package com.alvero.heap.model;

import com.alvero.util.CleanupException;

public class HeapException extends CleanupException {
    public HeapException(String message, Throwable cause) {
        super(message, cause);
        if (message == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        if (cause == null) throw new IllegalArgumentException("Parameter 2 must not be null");
    }
}
