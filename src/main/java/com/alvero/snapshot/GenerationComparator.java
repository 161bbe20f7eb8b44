/*
 * Orders memory pools by the fixed rank their name has in generationRank, and then by name. Old
 * generations rank 1, survivor spaces 2 and "G1 Eden" 3. Any name missing from the map gets 1000,
 * so unknown pools come last, sorted alphabetically among themselves.
 */
package com.alvero.snapshot;

import com.alvero.util.collections.CountingMap;
import java.util.Comparator;

class GenerationComparator implements Comparator {

    final CountingMap<String> generationRank;
    final SnapshotDatabase owner;

    GenerationComparator(SnapshotDatabase owner) {
        this.owner = owner;
        this.generationRank = new CountingMap<>();
        this.generationRank.put("Tenured Gen", 1);
        this.generationRank.put("Survivor Space", 2);
        this.generationRank.put("PS Old Gen", 1);
        this.generationRank.put("PS Survivor Space", 2);
        this.generationRank.put("G1 Old Gen", 1);
        this.generationRank.put("G1 Survivor", 2);
        this.generationRank.put("G1 Eden", 3);
        this.generationRank.put("Old Space", 1);
    }

    private int priorityOf(PoolInfo info) {
        String name = info.getName();
        int rank = generationRank.get(name);
        // A rank of 0 means the name has no entry in the map.
        if (rank != 0) return rank;
        return 1000;
    }

    public int comparePriority(PoolInfo a, PoolInfo b) {
        int pa = priorityOf(a);
        int pb = priorityOf(b);
        if (pa != pb) {
            // All ranks are small, so the subtraction cannot overflow: "G1 Old Gen" (1) against
            // "G1 Eden" (3) gives -2, and the old generation comes first.
            return pa - pb;
        }
        return a.getName().compareTo(b.getName());
    }

    @Override
    public int compare(Object o1, Object o2) {
        return comparePriority((PoolInfo) o1, (PoolInfo) o2);
    }
}
