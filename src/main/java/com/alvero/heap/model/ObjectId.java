/*
 * Wraps an int id; equality and hash code depend only on that value, so equal ids behave as the
 * same map key.
 */
package com.alvero.heap.model;

public final class ObjectId {
    private final int value;

    public ObjectId(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ObjectId)) return false;
        return value == ((ObjectId) o).value;
    }

    @Override
    public int hashCode() {
        return value;
    }
}
