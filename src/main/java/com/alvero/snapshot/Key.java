/*
 * Immutable triple of id, name and call category that serves as a map key. equals and hashCode
 * cover exactly these three fields and ignore owner. The store passed in is not checked for null.
 */
package com.alvero.snapshot;

import com.alvero.database.CallType;
import com.alvero.util.Assertions;

public final class Key {
    public final int id;
    public final String name;
    public final CallType type;
    final SnapshotDatabase owner;

    public Key(SnapshotDatabase store, int location, String type, CallType category) {
        if (type == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        if (category == null) {
            throw new IllegalArgumentException("Parameter 3 must not be null");
        }
        owner = store;
        this.id = location;
        this.name = type;
        this.type = category;

    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The exact class must match, so an object of another class with the same fields is not
        // equal.
        if (o == null || getClass() != o.getClass()) return false;

        Key location = (Key) o;

        if (id != location.id) return false;
        if (!name.equals(location.name)) return false;
        return type.equals(location.type);

    }

    @Override
    public int hashCode() {
        return Assertions.hash(id, name.hashCode(), type.hashCode());
    }
}
