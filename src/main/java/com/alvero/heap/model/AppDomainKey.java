/*
 * A retention-tree key for an application domain, identified by a numeric id. It is always a root,
 * and AspNetAppPaths matches its name against heap data to fill appPath.
 */
package com.alvero.heap.model;

import com.alvero.util.Assertions;
import org.jetbrains.annotations.NotNull;

public final class AppDomainKey
        extends SizedKey {

    /**
     * Placeholder key with id -1. It equals any other key with id -1, whatever its name.
     */
    public static final AppDomainKey UNKNOWN = new AppDomainKey("UNKNOWN", -1);

    private final String name;
    private final long id;
    
    /**
     * Stays null until assignAppPaths finds a matching runtime object. It is public and can be
     * changed.
     */
    public String appPath;

    public AppDomainKey(@NotNull String name, long id) {
        this.name = name;
        this.id = id;
    }

    @NotNull
    public String getName() {
        return name;
    }

    @Override
    public boolean isRoot() {
        return true;
    }

    public final int compareWith(@NotNull SizedKey t) {
        // Every app domain sorts before every FileKey. Between two app domains the ids decide, so
        // names never affect the order.
        if (t instanceof FileKey)
            return -1;
        else
            return Assertions.compare(id, ((AppDomainKey) t).id);
    }

    @Override
    public boolean equals(Object t) {
        // Equality uses only the id, which keeps it consistent with hashCode. Two keys with
        // different names but the same id are equal.
        return this == t || (t instanceof AppDomainKey) && id == ((AppDomainKey) t).id;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(id);
    }

    @Override
    public int compareTo(@NotNull SizedKey t) {
        return compareWith(t);
    }
}
