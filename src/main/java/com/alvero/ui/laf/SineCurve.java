package com.alvero.ui.laf;

import javax.annotation.Nonnull;

final class SineCurve implements CurveFiller {
  final Animator animator;

  private SineCurve(Animator animator) {
    this.animator = animator;
  }

  // Ease-out curve: a quarter of a sine wave, ending at exactly 1
  @Override
  public void fill(@Nonnull double[] f) {
    int steps = f.length;
    double c = Math.PI / 2 / steps;
    for (int i = 0; i < steps; i++) {
      // Using i + 1 keeps the first value above 0 and makes the last sin(pi/2) = 1; with 7 steps
      // the curve starts near 0.22.
      f[i] = Math.sin(c * (i + 1));
    }
  }

  public SineCurve(Animator animator, ConstructorTag tag) {
    this(animator);
  }
}
