/*
 * Turns a value into a Swing component and exposes a value through getValue.
 */
package com.alvero.treetable;

import javax.swing.JComponent;

public interface ValueRenderer<T> {

  JComponent createComponent(T scratch);
  Object getValue();
}
