/*
 * Mouse listener that animates a SectionPanel's hover state: entering animates towards true and
 * leaving animates back towards false.
 */
package com.alvero.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class HoverListener2 extends MouseAdapter {
  final SectionPanel owner;

  public HoverListener2(SectionPanel owner) {
    this.owner = owner;
  }

  @Override
  public void mouseEntered(MouseEvent e) {
    if (e == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // owner.repainter is read on every event because SectionPanel.updateUI replaces that animator,
    // so the current one is always used.
    owner.repainter.animateTo(true);
  }

  @Override
  public void mouseExited(MouseEvent e) {
    if (e == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    owner.repainter.animateTo(false);
  }
}
