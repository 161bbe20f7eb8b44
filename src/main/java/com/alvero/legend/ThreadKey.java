/*
 * Wraps a profiled thread so it can serve as a hash key and be sorted. Equality comes from the
 * thread itself, while order comes from its name comparison.
 */
package com.alvero.legend;

import com.alvero.snapshot.ProfileThread;

/**
 * Wraps a non-null thread. equals and hashCode delegate to the wrapped object, while
 * compareTo orders by name through compareByName.
 */
public final class ThreadKey
    implements Comparable
{
    public final ProfileThread thread;

    public ThreadKey(ProfileThread pThread) {
        if (pThread == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        thread = pThread;
    }

    /**
     * Declared with raw Comparable, so compareTo takes Object and forwards here after a cast.
     */
    public int compareThread(ThreadKey other) {
        if (other == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        // The ordering is whatever compareByName gives; if it returns 0 for two threads that
        // equals tells apart, a sorted set would keep only one of them.
        return thread.compareByName(other.thread);
    }

    @Override
    public boolean equals(Object obj) {
        // The identity test is a shortcut only; the thread comparison below gives the same answer.
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ThreadKey)) {
            return false;
        }
        ThreadKey other = (ThreadKey) obj;
        if (!thread.equals(other.thread)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return thread.hashCode();
    }

    /**
     * An argument that is not a ThreadKey fails the cast with ClassCastException.
     */
    @Override
    public int compareTo(Object obj) {
        if (obj == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        return compareThread((ThreadKey) obj);
    }
}
