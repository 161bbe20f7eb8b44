/*
 * Unchecked, so it can leave any method without a throws clause.
 */
package com.alvero.util;

/** Thrown inside a long task when the user cancelled it or its thread was stopped. */
public class CancelledException extends RuntimeException {
  public CancelledException() {
    super("cancelled");
  }
}
