/*
 * Visibility listener that calls refresh(false) when the panel is shown, so a rebuild deferred
 * while hidden runs then.
 */
package com.alvero.n.calltree2;

import com.alvero.ui.VisibilityListener;

import javax.swing.JComponent;

class RefreshOnShow extends VisibilityListener {

  final CallTreePanel panel;

  RefreshOnShow(CallTreePanel panel, JComponent target) {
    super(target);
    this.panel = panel;
  }

  @Override
  protected void onShow() {
    this.panel.refresh(false);
  }
}
