/*
 * Fills a caller-sized array in place with easing fractions for Animator.
 */
package com.alvero.ui.laf;

interface CurveFiller {
  void fill(double[] array);
}
