package com.alvero.legend;

import com.alvero.snapshot.ProfileThread;

/**
 * Wraps a non-null exception class. equals and hashCode delegate to the wrapped object, while
 * compareTo orders by name through compareByName.
 */
public final class ExceptionClassKey
    implements Comparable
{
    public final ProfileThread exceptionClass;

    public ExceptionClassKey(ProfileThread pExceptionClass) {
        if (pExceptionClass == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        exceptionClass = pExceptionClass;
    }

    public int compareClass(ExceptionClassKey other) {
        if (other == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        return exceptionClass.compareByName(other.exceptionClass);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ExceptionClassKey)) {
            return false;
        }
        ExceptionClassKey other = (ExceptionClassKey) obj;
        if (!exceptionClass.equals(other.exceptionClass)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return exceptionClass.hashCode();
    }

    /**
     * An argument that is not an ExceptionClassKey fails the cast with ClassCastException.
     */
    @Override
    public int compareTo(Object obj) {
        if (obj == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        return compareClass((ExceptionClassKey) obj);
    }
}
