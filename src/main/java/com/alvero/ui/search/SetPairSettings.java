/*
 * Holds a from/to filter pair and a path count, and persists them under keys built from a caller's
 * prefix. save stores each filter as its describe() text. load looks that text up again among the
 * collected sets and then among GC root type descriptions. The round trip depends on those
 * descriptions staying the same.
 */
package com.alvero.ui.search;

import com.alvero.heap.model.GcRootType;
import com.alvero.query.filter.Filter;
import com.alvero.query.filter.TypeFilter;
import com.alvero.query.filter.XmlSelector;
import com.alvero.settings.IntPreference;
import com.alvero.settings.StringPreference;
import com.alvero.ui.SetCollection;

public final class SetPairSettings {
    public Filter from;
    public Filter to;
    private int pathCount = 1;

    public void save(String preferenceNamePrefix) {
        if (preferenceNamePrefix == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        // A null filter is skipped, so the previously stored name is kept rather than cleared.
        if (from != null) {
            new StringPreference(preferenceNamePrefix + ".from-set2").setValue(from.describe());
        }
        if (to != null) {
            new StringPreference(preferenceNamePrefix + ".to-set2").setValue(to.describe());
        }
        new IntPreference(preferenceNamePrefix + ".path-count", 1).setValue(pathCount);
    }

    public void load(String preferenceNamePrefix) {
        if (preferenceNamePrefix == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        {
            final String fromName = new StringPreference(preferenceNamePrefix + ".from-set2").getValue();
            // Only a non-empty stored name replaces the current field. Otherwise the field keeps
            // its value.
            if (!fromName.isEmpty()) {
                from = findSet(fromName);
            }
        }
        {
            final String toName = new StringPreference(preferenceNamePrefix + ".to-set2").getValue();
            if (!toName.isEmpty()) {
                to = findSet(toName);
            }
        }
        // Clamped to at least 1, so a stored 0 or negative count reads back as 1.
        pathCount = Math.max(new IntPreference(preferenceNamePrefix + ".path-count", 1).getValue(), 1);
    }

    /**
     * Scans the sets from the last index down, so among duplicate descriptions the highest index
     * wins. Invalid sets are skipped. Never returns null: a name that matches neither a set nor a
     * GC root type falls back to all GC roots.
     */
    private static Filter findSet(final String setName) {
        if (setName == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        XmlSelector[] sets = SetCollection.getInstance().getSets();
        for (int i = sets.length - 1; i >= 0; i--) {
            if (sets[i].describe().equals(setName) && sets[i].isValid()) {
                final XmlSelector set = sets[i];
                if (set == null) throw new IllegalStateException("Method must not return null");
                return set;
            }
        }
        // fall back to a GC root type with that description, or all GC roots
        GcRootType rootType = null;
        for (GcRootType type : GcRootType.ALL_TYPES) {
            if (type.getDescription().equals(setName)) {
                rootType = type;
                break;
            }
        }
        if (rootType == null) {
            rootType = GcRootType.ALL_GC_ROOTS;
        }
        final TypeFilter typeFilter = new TypeFilter(rootType);
        if (typeFilter == null) throw new IllegalStateException("Method must not return null");
        return typeFilter;
    }

}
