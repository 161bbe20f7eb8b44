/*
 * Immutable pair of a start index and an element count that describes which part of an array to
 * show.
 */
package com.alvero.n.allocations;

import com.alvero.snapshot.ConfigProperties;

public final class ElementWindow {
    /**
     * The default counts come from configuration properties: 15 elements normally and 1000 for
     * quick info, both starting at index 0.
     */
    public static final ElementWindow DEFAULT_WINDOW = new ElementWindow(0, ConfigProperties.getInt("yjp.array.elements.to.show", 15));
    public static final ElementWindow QUICK_INFO_WINDOW = new ElementWindow(0, ConfigProperties.getInt("yjp.array.elements.in.quick.info", 1000));
    public final long startIndex;
    public final int count;

    public ElementWindow(long startIndex, int count) {
        this.startIndex = startIndex;
        this.count = count;
    }
}
