/*
 * Sets a component's background to a fixed color each time the UI is refreshed.
 */
package com.alvero.ui.laf;

import com.alvero.ui.SwitchableColor;
import com.alvero.util.Asserts;

public final class BackgroundUpdater extends ComponentDecoration<SwitchableColor> {
  public BackgroundUpdater(SwitchableColor value) {
    super(value);
    
    // The check runs after super(value), so the base constructor receives the value before a null
    // is rejected.
    if (value == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
  }
  
  @Override
  public void updateUi() {
    if (component == null) Asserts.fail();
    
    component.setBackground(value);
  }
}
