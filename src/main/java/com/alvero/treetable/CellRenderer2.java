/*
 * Contract for building one Swing component per cell from its render state; by default it aligns
 * right and vertically centered, with no header renderer.
 */
package com.alvero.treetable;

import javax.swing.JComponent;

public interface CellRenderer2<T> {

    JComponent createComponent(CellRenderState<? extends T> state);

    default HorizontalAlignment getHorizontalAlignment() {
        return HorizontalAlignment.RIGHT;
    }

    default VerticalAlignment getVerticalAlignment() {
        return VerticalAlignment.CENTER;
    }

    default CellDataAccess<T> getHeaderRenderer() {
        return null;
    }
}
