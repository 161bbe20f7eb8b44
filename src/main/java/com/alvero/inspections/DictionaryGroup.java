/*
 * Result row holding the ids of dictionaries grouped under one class name. The ids go both to the
 * superclass and to objectIds, which the inspection reads to compute bucket statistics.
 */
package com.alvero.inspections;

import com.alvero.deobfuscator.ClassName;
import com.alvero.deadlock.Formats;

final class DictionaryGroup extends ChunkEntry {

    final int[] objectIds;

    public DictionaryGroup(ClassName source, int[] objectIds) {
        super(serialize(source), objectIds, 0L, source);
        this.objectIds = objectIds;
    }

    @Override
    protected String describeRange(int i, int count) {
        return Formats.formatCountWithUnits(count, "dictionary", "dictionaries");
    }
}
