/*
 * Subclasses UncheckedIOException, so getCause returns the wrapped IOException and handlers for
 * UncheckedIOException catch this type too.
 */
package com.alvero.util;

import java.io.IOException;
import java.io.UncheckedIOException;

/** An IOException carried through code that may throw only unchecked exceptions. */
public class RuntimeIOException extends UncheckedIOException {
  public RuntimeIOException(IOException cause) {
    super(cause);
  }
}
