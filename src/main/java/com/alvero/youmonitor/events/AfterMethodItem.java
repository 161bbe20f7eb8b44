/*
 * Event for a JUnit @After method: it passes the fixed "@After" label and both names to the shared
 * method-item base. It supplies its own icon, which is derived once from the common JUnit icon
 * when the class is loaded.
 */
package com.alvero.youmonitor.events;

import com.alvero.ui.Icons;

import javax.swing.Icon;

class AfterMethodItem extends JUnitMethodItem {
  private static final Icon afterIcon;

  static {
    afterIcon = Icons.cachedEntry(JUnitItem.icon, "JUnit @After");
  }

  public AfterMethodItem(long time, String className, String methodName) {
    super(time, "@After", className, methodName);
    if (className == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    if (methodName == null) {
      throw new IllegalArgumentException("Parameter 3 must not be null");
    }
  }

  @Override
  protected Icon getIcon() {
    final Icon icon = afterIcon;
    if (icon == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return icon;
  }
}
