/*
 * Mutable layout record for one pie segment: its leader endpoints and label bounds. Its
 * coordinates are relative to the center first, then in component pixels.
 */
package com.alvero.youmonitor.dashboard;

import java.awt.Rectangle;

class Slice {

    public final int index;

    public int innerX;
    public int innerY;

    public int outerX;
    public int outerY;

    Slice(int index) {
        this.index = index;
    }

    public final Rectangle labelBounds = new Rectangle();
}
