/*
 * Arrow geometry for the icon shown when the button's expanded flag is false; each line's two
 * endpoints are PointTransition objects, so the shape changes with animator progress.
 */
package com.alvero.n.sidebar;

import com.alvero.ui.laf.ListenerPair;
import com.alvero.ui.laf.PointTransition;

public final class LeftArrowIcon extends ArrowIcon {
  final CollapseButton button;

  public LeftArrowIcon(CollapseButton button) {
    super(button);
    this.button = button;
  }

  @Override
  protected void updateArrow() {
    // With iconSize 13: shift 1, left 1, y 6, right 12, rightLeft 10, top 2, topEnd 1, bottom 10,
    // bottomEnd 11.
    final int size = getIconHeight();
    final int shift = size / 8;
    final int start = 0;
    int left = start + shift;
    final int y = size / 2;
    final int right = getIconWidth() - 1;
    int rightLeft = right - shift - 1;
    final int d = 4;
    int top = y - d;
    // The end rows are clamped to stay at least one pixel inside the top and bottom edges, even on
    // small icons.
    int topEnd = Math.max(1, top - 2);
    int bottom = y + d;
    int bottomEnd = Math.min(size - 2, bottom + 2);
    this.topLine = new ListenerPair(
        new PointTransition(right, top, rightLeft, y),
        new PointTransition(start, top, y, topEnd));
    this.middleLine = new ListenerPair(
        new PointTransition(start, y, left, y),
        new PointTransition(right, y, rightLeft, y));
    this.bottomLine = new ListenerPair(
        new PointTransition(start, bottom, y, bottomEnd),
        new PointTransition(right, bottom, rightLeft, y));
  }
}
