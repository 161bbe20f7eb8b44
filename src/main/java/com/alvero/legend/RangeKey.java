package com.alvero.legend;

import com.alvero.heap.model.ClassName;
import com.alvero.snapshot.ProfileThread;

import java.util.Objects;

/**
 * The key of a cached range lookup: the exception class and the thread, either may be null.
 */
final class RangeKey {
    private final ProfileThread exceptionClass;
    private final ClassName thread;

    RangeKey(ProfileThread exceptionClass, ClassName thread) {
        this.exceptionClass = exceptionClass;
        this.thread = thread;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof RangeKey)) return false;
        RangeKey other = (RangeKey) o;
        return Objects.equals(exceptionClass, other.exceptionClass) && Objects.equals(thread, other.thread);
    }

    @Override
    public int hashCode() {
        return Objects.hash(exceptionClass, thread);
    }
}
