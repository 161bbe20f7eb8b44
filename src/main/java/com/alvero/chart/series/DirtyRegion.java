package com.alvero.chart.series;

import java.awt.Rectangle;

public final class DirtyRegion {
    public int index = -1;
    public Rectangle dirtyArea = new Rectangle();
    public Rectangle area;

    public void includeArea(Rectangle rect) {
        // A null rectangle is skipped. Otherwise dirtyArea grows to the union.
        if (rect != null) dirtyArea.add(rect);
    }
}
