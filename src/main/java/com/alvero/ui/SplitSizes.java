/*
 * Pair of lengths along the split axis for SplitPane's first and second child.
 */
package com.alvero.ui;

final class SplitSizes {
    public final int firstSize;
    public final int secondSize;

    public SplitSizes(final int firstSize, final int secondSize) {
        this.firstSize = firstSize;
        this.secondSize = secondSize;
    }
}
