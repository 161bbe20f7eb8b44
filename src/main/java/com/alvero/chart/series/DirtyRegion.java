package com.alvero.chart.series;

import java.awt.Rectangle;

public final class DirtyRegion {
    public int index = -1;
    public Rectangle region = new Rectangle();
    public Rectangle area;

    public void includeArea(Rectangle rect) {
        // A null rectangle is skipped. Otherwise region grows to the union.
        if (rect != null) region.add(rect);
    }
}
