/*
 * Base type for sidebar rows; by default it gives no adornment, so RowBuilder adds the row
 * unwrapped.
 */
package com.alvero.n.sidebar;

import com.alvero.ui.BusySpinner;

import javax.swing.JComponent;

public abstract class Item {
  public BusySpinner createAdornment(final JComponent parent) {
    if (parent == null) {throw new IllegalArgumentException("Parameter 1 must not be null");}
    return null;
  }
}
