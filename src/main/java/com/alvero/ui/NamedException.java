/*
 * A CleanupException whose message is a required non-null name; the check sits in a static helper
 * so that it can run inside the super call.
 */
package com.alvero.ui;

import com.alvero.util.CleanupException;

public class NamedException extends CleanupException {

  public NamedException(String name) {
    super(requireName(name));
  }

  private static String requireName(String name) {
    if (name == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    return name;
  }
}
