/*
 * An unchecked exception whose message must not be null; a null message raises
 * IllegalArgumentException.
 */
package com.alvero.youmonitor.log;

public class RepositoryException extends RuntimeException {

    public RepositoryException(final String s) {
        super(s);
        if (s == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    }
}
