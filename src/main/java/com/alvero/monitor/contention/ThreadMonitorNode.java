/*
 * Grouping key for a thread endpoint: a thread paired with the kind of edge it appears in.
 * Equality and hashing use both fields, so one thread as BLOCKED and as BLOCKER gives two distinct
 * keys and two tree groups. Ordering looks at the thread name only.
 */
package com.alvero.monitor.contention;

import com.alvero.snapshot.ProfileThread;
import com.alvero.util.Assertions;

public final class ThreadMonitorNode implements Comparable {
    public final ProfileThread thread;
    public final EdgeKind kind;

    public ThreadMonitorNode(final ProfileThread thread, final EdgeKind kind) {
        if (thread == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (kind == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        this.thread = thread;
        this.kind = kind;
    }

    /**
     * Example: a BLOCKED node and a BLOCKER node for the same thread compare as 0, although equals
     * returns false.
     */
    public int compareThreadTo(final ThreadMonitorNode that) {
        if (that == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        return this.thread.compareByName(that.thread);
    }

    @Override
    public boolean equals(final Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof ThreadMonitorNode)) {
            return false;
        }
        final ThreadMonitorNode that = (ThreadMonitorNode)object;
        if (this.kind != that.kind) {
            return false;
        }
        if (!this.thread.equals(that.thread)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return Assertions.hash(this.thread, this.kind);
    }

    /**
     * Casts the argument, so comparing with another key type throws ClassCastException.
     */
    @Override
    public int compareTo(final Object object) {
        if (object == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        return this.compareThreadTo((ThreadMonitorNode)object);
    }
}
