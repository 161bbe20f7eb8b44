/*
 * Value key made of a flag, a count and a hash. Two keys are equal only when all three fields
 * match, and hashCode combines the same three fields. Equal keys therefore hash alike, which lets
 * the class act as a key in hash-based maps and sets.
 */
package com.alvero.inspections;

import com.alvero.util.Assertions;

final class MapKey {
    final boolean hasFlag;
    final int count;
    final long hash;

    MapKey(final boolean hasFlag, final int count, final long hash) {
        this.hasFlag = hasFlag;
        this.count = count;
        this.hash = hash;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final MapKey mapKey = (MapKey) o;
        if (count != mapKey.count) {
            return false;
        }
        if (hasFlag != mapKey.hasFlag) {
            return false;
        }
        if (hash != mapKey.hash) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return Assertions.combineHashes(Boolean.hashCode(hasFlag), count, Long.hashCode(hash));
    }
}
