/*
 * Event for a JUnit @Before method: it passes the fixed "@Before" label and both names to the
 * shared method-item base. It supplies its own icon, which is derived once from the common JUnit
 * icon when the class is loaded.
 */
package com.alvero.youmonitor.events;

import com.alvero.ui.Icons;

import javax.swing.Icon;

class BeforeMethodItem extends JUnitMethodItem {

  public BeforeMethodItem(long time, String className, String methodName) {
    super(time, "@Before", className, methodName);
    if (className == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    if (methodName == null) {
      throw new IllegalArgumentException("Parameter 3 must not be null");
    }
  }

  @Override
  protected Icon getIcon() {
    final Icon icon = beforeIcon;
    if (icon == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return icon;
  }
  private static final Icon beforeIcon;
  static {
    beforeIcon = Icons.cachedEntry(JUnitItem.icon, "JUnit @Before");
  }

}
