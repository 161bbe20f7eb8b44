/*
 * Cache key comparing a thread and an exception class by value, either of which may be null.
 */
package com.alvero.legend;

import com.alvero.heap.model.ClassName;
import com.alvero.snapshot.ProfileThread;

import java.util.Objects;

/**
 * The key of a cached range lookup: the thread and the exception class, either may be null.
 */
final class RangeKey {
    private final ProfileThread thread;
    private final ClassName exceptionClass;

    RangeKey(ProfileThread thread, ClassName exceptionClass) {
        this.thread = thread;
        this.exceptionClass = exceptionClass;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof RangeKey)) return false;
        RangeKey other = (RangeKey) o;
        // Objects.equals treats two nulls as equal, so a key with no thread matches another key
        // with no thread.
        return Objects.equals(thread, other.thread) && Objects.equals(exceptionClass, other.exceptionClass);
    }

    @Override
    public int hashCode() {
        // Objects.hash accepts nulls and gives equal hashes for keys that are equal here.
        return Objects.hash(thread, exceptionClass);
    }
}
