package com.alvero.n.callout;

/**
 * Side of the callout body the arrow sits on. CalloutPanel.getArrowOffset accepts only TOP and
 * BOTTOM and throws for the rest.
 */
public enum Side {
    /**
     * One of four sides an arrow can point to. This side means that no arrow will be drawn at all.
     */
    NONE,
    /**
     * One of four sides an arrow can point to. This side means that the arrow will be drawn on top edge of the callout panel body.
     */
    TOP,
    /**
     * One of four sides an arrow can point to. This side means that the arrow will be drawn on left edge of the callout panel body.
     */
    LEFT,
    /**
     * One of four sides an arrow can point to. This side means that the arrow will be drawn on bottom edge of the callout panel body.
     */
    BOTTOM,
    /**
     * One of four sides an arrow can point to. This side means that the arrow will be drawn on right edge of the callout panel body.
     */
    RIGHT
}
