/*
 * Pointer-size modes, each tied to a fixed text label. fromLabel maps a label back to its constant
 * by scanning values() in declaration order.
 */
package com.alvero.heap.model;

import com.alvero.util.UnexpectedValueException;

public enum OopsSize {
  _32_BIT("oops_32"), _64_BIT_FULL("oops_64_full"), _64_BIT_COMPRESSED("oops_64_compressed");

  public final String label;

  OopsSize(String label) {
    if (label == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    this.label = label;
  }

  public static OopsSize fromLabel(String s) {
    if (s == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    for (OopsSize os : values()) {
      if (os.label.equals(s)) {
        if (os == null) {
          throw new IllegalStateException("Method must not return null");
        }
        return os;
      }
    }
    // A label matching no constant throws instead of yielding null.
    throw new UnexpectedValueException(s);
  }
}
