/*
 * An unchecked exception that requires a message; passing null raises IllegalArgumentException
 * instead.
 */
package com.alvero.youmonitor.log;

public class RepositoryStateException extends RuntimeException {

    public RepositoryStateException(String message) {
        super(message);
        if (message == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    }
}
