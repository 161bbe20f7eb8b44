/*
 * Animator whose repaint requests a repaint of its CollapseButton; CollapseButton passes itself as
 * both arguments.
 */
package com.alvero.n.sidebar;

import com.alvero.ui.laf.Animator;

import javax.swing.JComponent;

class RepaintAnimator extends Animator {
  final CollapseButton button;

  RepaintAnimator(final CollapseButton button, final JComponent component) {
    super(component);
    this.button = button;
  }

  @Override
  public void repaint() {
    button.repaint();
  }
}
