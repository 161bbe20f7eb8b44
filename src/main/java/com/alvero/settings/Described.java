/*
 * Single-method contract; the layout of the text is left to each implementer.
 */
package com.alvero.settings;

/** A component saved as the plain text getDescription() returns. */
public interface Described {
  String getDescription();
}
