/*
 * Immutable pair of the mean of the positive values and the largest value.
 */
package com.alvero.inspections;

final class ElementStats2 {
  public final double ratio;
  public final int maxLength;

  ElementStats2(double ratio, int newLength) {
    this.ratio = ratio;
    this.maxLength = newLength;
  }
}
