/*
 * A technology reference keyed by a single string. CallType.classifySql classifies that string the
 * first time getTechnology is called, and the result is kept in the technology field.
 */
package com.alvero.database;

import org.jetbrains.annotations.NotNull;

final class NameRef extends TechnologyRef {

    final String lookupKey;

    /**
     * Null until the first getTechnology call, and package-visible and mutable.
     */
    CallType technology;

    public NameRef(final int id, final String sql, final String lookupKey) {
        super(id, sql);
        this.lookupKey = lookupKey;
    }

    @Override
    @NotNull
    public CallType getTechnology() {
        // resolved on first access and cached
        if (technology == null) {
            technology = CallType.classifySql(lookupKey);
        }
        return technology;
    }
}
