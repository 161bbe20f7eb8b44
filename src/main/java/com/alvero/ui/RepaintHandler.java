/*
 * Animator whose repaint requests are forwarded to the owning SectionPanel, which paints the
 * colour transitions.
 */
package com.alvero.ui;

import com.alvero.ui.laf.Animator;

import javax.swing.JComponent;

class RepaintHandler extends Animator {
  final SectionPanel owner;

  RepaintHandler(SectionPanel owner, JComponent component) {
    super(component);
    this.owner = owner;
  }

  @Override
  public void repaint() {
    owner.repaint();
  }
}
