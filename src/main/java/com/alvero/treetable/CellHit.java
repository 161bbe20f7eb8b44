/*
 * Immutable: every value is fixed at construction and read directly through package-visible
 * fields.
 */
package com.alvero.treetable;

/**
 * A table cell under a point: its column renderer, row and column, and the point relative to the
 * renderer's content, with the content's size.
 */
final class CellHit<T> {
  final CellRenderer2 renderer;
  final int row;
  final int column;
  final int x;
  final int y;
  final int width;
  final int height;

  CellHit(CellRenderer2 renderer, int row, int column, int x, int y, int width, int height) {
    this.renderer = renderer;
    this.row = row;
    this.column = column;
    this.x = x;
    this.y = y;
    this.width = width;
    this.height = height;
  }
}
