package com.alvero.snapshot;

/**
 * A source for a textual error message.
 */
public interface ErrorMessageSource {
  /**
   * Human-readable textual message.
   * @return error message explaining the exceptional situation
   */
  String getErrorMessage();
}
