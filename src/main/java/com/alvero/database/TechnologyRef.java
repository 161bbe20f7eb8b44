/*
 * Base class for named references to a CallType, carrying mutable per-entry counters (selection,
 * count, total and last time, status). The three factories pick a subclass by how the CallType is
 * obtained: given directly, looked up by class and method, or classified from SQL text. equals and
 * hashCode use the name and the resolved technology, so comparing or hashing forces the lazy
 * subclasses to resolve.
 */
package com.alvero.database;

import com.alvero.util.Assertions;
import org.jetbrains.annotations.NotNull;

public abstract class TechnologyRef {

    public final int id;

    public final String name;

    public boolean selected;

    public long count;

    public long totalTime;

    public long lastTime;

    public int status;

    protected TechnologyRef(final int id, @NotNull final String name) {
        this.status = 0;
        this.id = id;
        this.name = name;
    }

    public abstract CallType getTechnology();

    @NotNull
    public static TechnologyRef ofTechnology(final int id, @NotNull final String name, @NotNull final CallType callType) {
        return new DirectRef(id, name, callType);
    }

    @NotNull
    public static TechnologyRef ofClassMethod(final int id, @NotNull final String name, @NotNull final String methodNames) {
        // The last argument becomes both the reference name and the method name, and name becomes
        // the class name. For example, ofClassMethod(1, "Session", "execute") gives a reference
        // named "execute".
        return new ClassMethodRef(id, methodNames, name, methodNames);
    }

    @NotNull
    public static TechnologyRef ofName(final int id, @NotNull final String sql) {
        // The SQL text serves both as the reference name and as the classification key.
        return new NameRef(id, sql, sql);
    }

    @Override
    public boolean equals(final Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof TechnologyRef)) {
            return false;
        }
        final TechnologyRef ref = (TechnologyRef) other;
        // getTechnology is called on both sides, which resolves any lazy reference. Because
        // instanceof is used, different subclasses compare equal when the name and technology
        // match.
        return name.equals(ref.name) && getTechnology().equals(ref.getTechnology());
    }

    @Override
    public int hashCode() {
        // Uses the same two values as equals, so equal references produce equal hashes.
        return Assertions.hash(getTechnology(), name);
    }
}
