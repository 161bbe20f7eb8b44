/*
 * Checked exception that carries the License it concerns alongside its message. Both arguments are
 * required; the null checks run after the superclass constructor.
 */
package com.alvero.license;

import org.jetbrains.annotations.NotNull;

public final class LicenseException2 extends Exception {

  public final License license;

  public LicenseException2(@NotNull String message, @NotNull License license) {
    super(message);
    if (message == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (license == null) throw new IllegalArgumentException("Parameter 2 must not be null");
    this.license = license;
  }

}
