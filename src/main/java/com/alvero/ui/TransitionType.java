/*
 * Lists three transition modes: instant, or sliding to the left or to the right.
 */
package com.alvero.ui;

public enum TransitionType {
  INSTANTLY,
  SLIDE_TO_LEFT,
  SLIDE_TO_RIGHT,
}
