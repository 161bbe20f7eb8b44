/*
 * Checked exception carrying the message shown for an expired build.
 */
package com.alvero.license;

/** The early-access build has expired; the user is sent to the site for a newer one. */
public final class EapExpiredException extends Exception {
  public EapExpiredException(String message) {
    super(message);
  }
}
