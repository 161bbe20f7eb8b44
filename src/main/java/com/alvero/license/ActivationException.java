/*
 * Checked exception whose message explains why a key is refused.
 */
package com.alvero.license;

/** A key that cannot be activated here: it does not decipher, or it is bound to another host. */
public final class ActivationException extends Exception {
  public ActivationException(String message) {
    super(message);
  }
}
