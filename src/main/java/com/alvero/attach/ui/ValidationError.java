/*
 * Immutable pair of a message and a component; the constructor accepts null for either.
 */
package com.alvero.attach.ui;

import javax.swing.JComponent;

/**
 * A problem found in a connection dialog tab: the message and the field to fix.
 */
public final class ValidationError {
  public final String message;
  public final JComponent component;

  public ValidationError(String message, JComponent component) {
    this.message = message;
    this.component = component;
  }
}
