/*
 * Points at one row of an EventTable and identifies it by index alone. The slot selects the row
 * within the container for the start and end times. Three constructors fill the fields: the
 * container alone sets index and slot to 0. A container with a slot derives index through
 * container.store.getRowTableIndex. A store with an index derives the slot from store.mainIndexMap
 * and then the container from that slot.
 */
package com.alvero.snapshot;

public class ItemRef {
    public final EventTable container;
    public final int index;
    public final int slot;

    public ItemRef(EventTable container) {
        if (container == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        this.container = container;
        this.index = this.slot = 0;
    }

    public ItemRef(EventTable container, int slot) {
        if (container == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        this.container = container;
        this.slot = slot;
        this.index = this.container.store.getRowTableIndex(this.slot);
    }

    public ItemRef(SnapshotDatabase store, int index) {
        if (store == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        // The slot comes from the index through store.mainIndexMap, and the container is then resolved
        // from that slot.
        int slot = store.mainIndexMap.get(index);
        this.container = store.getTableForRowRequired(slot);
        this.slot = slot;
        this.index = index;
    }

    public static ItemRef of(EventTable table) {
        if (table == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        return new ItemRef(table);
    }

    public final long getFirstLong() {
        return container.getStartTime(slot);
    }

    public final long getSecondLong() {
        return container.getEndTimeOrMax(slot);
    }

    /**
     * Equality and hash use only index, so two refs with the same index are equal even when they
     * were built by different constructors.
     */
    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ItemRef)) return false;
        return index == ((ItemRef) o).index;
    }

    @Override
    public final int hashCode() {
        return index;
    }

    /**
     * Reads store.rowCounts at index, not at slot.
     */
    public int getNameId() {
        return container.store.rowCounts.get(index);
    }
}
