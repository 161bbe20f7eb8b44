/*
 * Where the close button sits beside the content; NONE builds no button.
 */
package com.alvero.n.notification;

public enum ButtonPlacement {
  NONE,
  LEFT,
  RIGHT
}
