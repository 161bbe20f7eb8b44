/*
 * Vertical placement of a cell component: centered, or stretched to fill.
 */
package com.alvero.treetable;

public enum VerticalAlignment {
    CENTER,
    FILL
}
