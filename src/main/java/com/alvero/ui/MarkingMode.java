/*
 * Enum with two constants, MARK_ADAPTIVE_TRACING and OTHER, carrying no data.
 */
package com.alvero.ui;

public enum MarkingMode {
  MARK_ADAPTIVE_TRACING,
  OTHER
}
