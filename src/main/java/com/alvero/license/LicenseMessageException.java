/*
 * Checked exception carrying the text the user sees.
 */
package com.alvero.license;

/** A license that is valid but cannot be used here; the message tells the user why. */
public final class LicenseMessageException extends Exception {
  public LicenseMessageException(String message) {
    super(message);
  }
}
