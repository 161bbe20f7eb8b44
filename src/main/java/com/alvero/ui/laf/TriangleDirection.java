/*
 * The three orientations in which TriangleIcon can point its triangle.
 */
package com.alvero.ui.laf;

public enum TriangleDirection {
  TOP,
  BOTTOM,
  RIGHT
}
