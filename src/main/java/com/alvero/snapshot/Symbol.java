/*
 * Pairs an int id with a display name, which toString returns. The public constructor registers
 * text in the store and negates the returned id: a string id of 7 becomes -7. The package
 * constructor stores the key unchanged.
 */
package com.alvero.snapshot;

public class Symbol {

    public final int id;
    public final String name;
    final SnapshotDatabase owner;

    public Symbol(SnapshotDatabase store, String text, String name) {
        if (text == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (name == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        this.owner = store;
        id = -store.getOrAddStringId(text, false);
        this.name = name;
    }

    Symbol(SnapshotDatabase store, int key, String name) {
        if (name == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        this.owner = store;
        this.id = key;
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
