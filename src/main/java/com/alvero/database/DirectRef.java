/*
 * A technology reference whose CallType is given at construction and returned unchanged by
 * getTechnology, with no lookup or caching.
 */
package com.alvero.database;

import org.jetbrains.annotations.NotNull;

final class DirectRef extends TechnologyRef {

    final CallType technology;

    public DirectRef(final int id, final String sql, final CallType callType) {
        super(id, sql);
        technology = callType;
    }

    @Override
    @NotNull
    public CallType getTechnology() {
        return technology;
    }
}
