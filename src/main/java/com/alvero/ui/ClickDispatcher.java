/*
 * Mouse adapter that treats a release as a click and routes it by button number to one of three
 * hooks. Apart from rejecting null, each hook is empty, so only an override makes a click do
 * anything.
 */
package com.alvero.ui;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public class ClickDispatcher extends MouseAdapter {
  public void onLeftClick(MouseEvent event) {
    if (event == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
  }

  public void onMiddleClick(MouseEvent event) {
    if (event == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
  }

  public void onRightClick(MouseEvent event) {
    if (event == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
  }

  @Override
  public void mouseReleased(MouseEvent event) {
    Component component = event.getComponent();
    // Coordinates are relative to the component, so a release after dragging off it fails the
    // bounds test below, for example x = -3, or x equal to the width.
    int x = event.getX();
    int y = event.getY();
    // Only releases inside the enabled component count as clicks
    if (!event.isPopupTrigger() && component.isEnabled() && x >= 0 && x < component.getWidth() && y >= 0 && y < component.getHeight()) {
      // Button 1 is left, 2 is middle and 3 is right; any other value, such as 0 for no button, is
      // dropped.
      int button = event.getButton();
      if (button == 1) {
        this.onLeftClick(event);
      } else if (button == 2) {
        this.onMiddleClick(event);
      } else if (button == 3) {
        this.onRightClick(event);
      }

    }
  }
}
