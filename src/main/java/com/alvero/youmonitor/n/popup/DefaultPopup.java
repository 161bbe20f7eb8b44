/*
 * A component context built from a frame and a UI component, both passed unchanged to the
 * superclass.
 */
package com.alvero.youmonitor.n.popup;

import com.alvero.n.binding.ComponentContext;
import com.alvero.n.menu.AppFrame;

import java.awt.Component;

public class DefaultPopup extends ComponentContext {
  public DefaultPopup(final AppFrame appFrame, final Component uiComponent) {
    super(appFrame, uiComponent);
  }
}
