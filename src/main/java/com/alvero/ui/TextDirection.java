package com.alvero.ui;

/**
 * RotatedLabel treats BOTTOM_TO_TOP and TOP_TO_BOTTOM as vertical and swaps width and height for
 * them.
 */
public enum TextDirection {
  /**
   * Text flows from left to right and is not rotated (default).
   */
  LEFT_TO_RIGHT,
  /**
   * Text flows from bottom to top and rotated 90 degrees counterclockwise.
   */
  BOTTOM_TO_TOP,
  /**
   * Text flows from top to bottom and rotated 90 degrees clockwise.
   */
  TOP_TO_BOTTOM,
  /**
   * Text flows from right to left and is rotated 180 degrees.
   */
  RIGHT_TO_LEFT
}
