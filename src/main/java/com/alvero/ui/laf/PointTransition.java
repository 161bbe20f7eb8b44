/*
 * Interpolates between two points by the last progress received, rounding by adding 0.5 before
 * truncating: x from 0 to 10 at 0.25 gives (int) 3.0 = 3.
 */
package com.alvero.ui.laf;

public final class PointTransition implements ProgressListener2 {
  private final int x1;
  private final int y1;
  private final int x2;
  private final int y2;
  private double progress;

  public PointTransition(int x1, int y1, int x2, int y2) {
    this.x1 = x1;
    this.y1 = y1;
    this.x2 = x2;
    this.y2 = y2;
  }

  public final int getX() {
    return (int) (x1 + (x2 - x1) * progress + .5);
  }

  public final int getY() {
    return (int) (y1 + (y2 - y1) * progress + .5);
  }

  @Override
  public void onProgress(double progress) {
    this.progress = progress;
  }
}
