/*
 * Checked exception that keeps the key's flags and token for the handler.
 */
package com.alvero.license;

/** A license with an expiration date that has passed. flags and token are those of the key. */
public final class EvaluationExpiredException extends Exception {
  public final String flags;
  public final String token;

  public EvaluationExpiredException(String flags, String token) {
    // Unpaid keys get a message that names the token; every other expired key gets the fixed
    // evaluation text.
    super(License.isUnpaid(flags) ? License.buildUnpaidMessage(token) : "Your evaluation key has expired.");
    this.flags = flags;
    this.token = token;
  }
}
