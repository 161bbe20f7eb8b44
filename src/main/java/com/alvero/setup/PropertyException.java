/*
 * Checked exception for malformed property text or missing attributes.
 */
package com.alvero.setup;

public final class PropertyException extends Exception {
  public PropertyException(String message) {
    super(message);
  }
}
