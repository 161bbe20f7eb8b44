/*
 * Repaints the owning canvas when it permanently gains or loses focus; temporary focus changes,
 * such as switching windows, cause no repaint.
 */
package com.alvero.chart.series;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

class FocusRepaintListener
  implements FocusListener {

  FocusRepaintListener(GraphCanvas owner) {
    this.owner = owner;
  }

  public void focusGained(FocusEvent ev) {
    if (!ev.isTemporary()) {
      owner.repaint();
    }
  }

  public void focusLost(FocusEvent ev) {
    if (!ev.isTemporary()) {
      owner.repaint();
    }
  }

  final GraphCanvas owner;
}
