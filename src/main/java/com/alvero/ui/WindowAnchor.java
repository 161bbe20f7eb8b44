/*
 * Placement modes; a window starts at CENTER, and dragging or resizing switches it to RELATIVE.
 */
package com.alvero.ui;

public enum WindowAnchor {
  CENTER,

  RELATIVE,

  OFF_SCREEN;
}
