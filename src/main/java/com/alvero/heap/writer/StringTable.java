/*
 * Maps long ids to strings; lookups fall back to a caller-supplied non-null default.
 */
package com.alvero.heap.writer;

import com.alvero.util.collections.LongObjectMap;
import com.alvero.util.StringUtils;

final class StringTable {
    private final LongObjectMap<String> strings = new LongObjectMap<>();

    public void put(long nid, String value) {
        strings.put(nid, value);
    }

    public String get(long nid, String defVal) {
        if (defVal == null) throw new IllegalArgumentException("Parameter 2 must not be null");
        // An absent id yields defVal, and so does a stored null value, so the result is never
        // null.
        String result = StringUtils.defaultIfNull(strings.get(nid), defVal);
        if (result == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return result;
    }
}
