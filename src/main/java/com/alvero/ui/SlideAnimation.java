/*
 * Animator that drives a card slide: on each repaint it copies the two ranges' current values into
 * the x of two rectangles and revalidates the panel. These rectangles are the ones
 * CardLayoutManager stored as card bounds overrides, so layoutContainer places both cards at their
 * new positions.
 */
package com.alvero.ui;

import com.alvero.ui.laf.Animator;
import com.alvero.ui.laf.IntTransition;

import java.awt.Rectangle;

import javax.swing.JComponent;

class SlideAnimation extends Animator {
  final Rectangle startBounds;
  final IntTransition startRange;
  final Rectangle endBounds;
  final IntTransition endRange;
  final CardLayoutManager layout;

  SlideAnimation(CardLayoutManager layout, JComponent component, Rectangle startBounds,
                 IntTransition startRange, Rectangle endBounds, IntTransition endRange) {
    super(component);
    this.layout = layout;
    this.startBounds = startBounds;
    this.startRange = startRange;
    this.endBounds = endBounds;
    this.endRange = endRange;
  }

  @Override
  public void repaint() {
    startBounds.x = startRange.getValue();
    endBounds.x = endRange.getValue();

    layout.panel.revalidate();
    layout.panel.repaint();
  }
}
