/*
 * Unchecked wrapper whose only state is the cause, read through getCause().
 */
package com.alvero.util;

/** Carries a checked or foreign throwable through code that may throw only unchecked exceptions. */
public class WrappedException extends RuntimeException {
  public WrappedException(Throwable cause) {
    super(cause);
  }
}
