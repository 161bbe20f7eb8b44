/*
 * Horizontal placement of a cell component, including stretching to fill.
 */
package com.alvero.treetable;

public enum HorizontalAlignment {
    LEFT,
    RIGHT,
    CENTER,
    FILL
}
