/*
 * Table header UI that applies the "TableHeader.border" UI default after the basic defaults are
 * installed.
 */
package com.alvero.ui.laf;

import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicTableHeaderUI;

public final class ThemedTableHeaderUI extends BasicTableHeaderUI {

  public static ComponentUI createUI(JComponent c) {
    if (c == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    return new ThemedTableHeaderUI();
  }

  @Override
  protected void installDefaults() {
    super.installDefaults();

    // install the table header border from the UI defaults, if there is one
    Border needBorder = UIManager.getBorder("TableHeader.border");
    // When that key has no border, the border installed by super.installDefaults() stays.
    if (needBorder != null) {
      header.setBorder(needBorder);
    }
  }
}
