/*
 * Positions for placing a tooltip; defaultAnchor returns BOTTOM.
 */
package com.alvero.n.tooltip;

public enum TooltipAnchor {
  TOP,
  LEFT,
  BOTTOM,
  RIGHT,
  FRAME_BOTTOM_LEFT_CORNER,
  WINDOW_BOTTOM_LEFT_CORNER_OUTER,
  CUSTOM;

  public static TooltipAnchor defaultAnchor() {
    return BOTTOM;
  }
}
