/*
 * Unchecked wrapper for failures passed to ProfilerUpdateCallback.onError.
 */
package com.alvero.ui;

final class RethrownException extends RuntimeException
{
  public RethrownException(Throwable cause)
  {
    super(cause);
  }
}
