/*
 * Immutable record of one saved row: four final fields, set once by the constructor with no checks
 * on any value.
 */
package com.alvero.treetable;

/**
 * One link of a saved row path: the path component, its index among its siblings, the row's offset
 * from the visible top, and how much of the row was visible.
 */
final class RowInfo {
  final Object value;
  final int childIndex;
  final int offset;
  final int height;

  RowInfo(Object value, int childIndex, int offset, int height) {
    this.value = value;
    this.childIndex = childIndex;
    this.offset = offset;
    this.height = height;
  }
}
