/*
 * Passes false for both the lock check and the license server token check of License.
 */
package com.alvero.license;

/** A gratis license: the About dialog lists no licensee or dates for it. */
public final class FreeLicense extends License {
  public FreeLicense(LicenseProperties properties) {
    super(properties, false, false);
  }
}
