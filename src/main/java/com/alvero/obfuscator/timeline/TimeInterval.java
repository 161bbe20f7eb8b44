/*
 * An immutable time span with both ends clamped to zero or above and ordered, plus an optional map
 * of attributes keyed by TypeKey and created on first put. Equality includes the attributes, while
 * the hash uses only start and end, so equal intervals still hash alike. union returns the
 * smallest interval covering both arguments and drops attributes.
 */
package com.alvero.obfuscator.timeline;

import com.alvero.util.Assertions;
import com.alvero.util.Asserts;

import java.util.HashMap;
import java.util.Objects;

public class TimeInterval {
    public final long start;
    public final long end;
    private HashMap<TypeKey, Object> attributes;

    public TimeInterval(long t1, long t2) {
        // The arguments may come in either order and negative values become 0. For example, (50,
        // -20) gives start 0 and end 50.
        this.start = Math.max(Math.min(t1, t2), 0L);
        this.end = Math.max(Math.max(t1, t2), 0L);
    }

    public final boolean contains(long time) {
        // Both ends are inclusive, so [10, 20] contains 10 and 20.
        return this.start <= time && time <= this.end;
    }

    public final <T> T get(TypeKey<T> key) {
        if (key == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        // Returns null both when no attribute was ever stored and when the key has no entry.
        return this.attributes != null ? (T) this.attributes.get(key) : null;
    }

    public final <T> T require(TypeKey<T> key) {
        if (key == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        Object result = this.get(key);
        if (result == null) {
            Asserts.fail();
        }

        if (result == null) {
            throw new IllegalStateException("Method must not return null");
        } else {
            return (T) result;
        }
    }

    public final <T> void put(TypeKey<T> key, T value) {
        if (key == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        if (this.attributes == null) {
            this.attributes = new HashMap<>(2);
        }

        // A null value is stored as a mapping, but get cannot tell it apart from a missing key.
        this.attributes.put(key, value);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof TimeInterval)) {
            return false;
        } else {
            TimeInterval other = (TimeInterval)obj;
            return this.start == other.start && this.end == other.end
                    && Objects.equals(this.attributes, other.attributes);
        }
    }

    @Override
    public int hashCode() {
        return Assertions.combineHashes(Long.hashCode(this.start), Long.hashCode(this.end));
    }

    @Override
    public String toString() {
        return "TimeInterval@" + Integer.toHexString(this.hashCode()) + "{t1=" + this.start + "; t2=" + this.end + "}";
    }

    /**
     * A null argument returns the other one unchanged, so two nulls return null. Otherwise [10,
     * 30] and [20, 50] give [10, 50].
     */
    public static TimeInterval union(TimeInterval left, TimeInterval right) {
        if (null == left) {
            return right;
        } else {
            return null == right ? left : new TimeInterval(Math.min(left.start, right.start),
                    Math.max(left.end, right.end));
        }
    }
}
