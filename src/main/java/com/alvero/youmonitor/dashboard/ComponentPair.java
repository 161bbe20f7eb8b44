/*
 * Holds final references to two non-null components that PairedComponentPanel places side by side
 * as one row, first on the left and second on the right.
 */
package com.alvero.youmonitor.dashboard;

import javax.swing.JComponent;

final class ComponentPair
{
  public final JComponent first;
  public final JComponent second;
  
  public ComponentPair(JComponent first, JComponent second)
  {
    if (first == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (second == null) throw new IllegalArgumentException("Parameter 2 must not be null");

    this.first = first;
    this.second = second;
  }
}
