/*
 * The two layouts of SplitPane: stacked vertically or placed side by side.
 */
package com.alvero.ui;

public enum Orientation {
    TOP_AND_BOTTOM,
    LEFT_AND_RIGHT
}
