/*
 * Immutable pair of start and end colors.
 */
package com.alvero.n.calltree2;

import java.awt.Color;

public final class ColorPair {
    public final Color start;
    public final Color end;

    public ColorPair(Color start, Color end) {
        this.start = start;
        this.end = end;
    }
}
