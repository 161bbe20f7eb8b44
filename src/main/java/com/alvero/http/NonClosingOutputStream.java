/*
 * Passes writes and flushes to a connection stream but turns close into a flush. Closing a
 * response body therefore leaves the connection open for the next request on it.
 */
package com.alvero.http;

import java.io.IOException;
import java.io.OutputStream;

class NonClosingOutputStream extends OutputStream {
  private final OutputStream delegate;

  public NonClosingOutputStream(OutputStream delegate) {
    if (delegate == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    } else {
      this.delegate = delegate;
    }
  }

  @Override
  public void write(int oneByte) throws IOException {
    this.delegate.write(oneByte);
  }

  @Override
  public void flush() throws IOException {
    this.delegate.flush();
  }

  @Override
  public void close() throws IOException {
    this.flush();
  }
}
