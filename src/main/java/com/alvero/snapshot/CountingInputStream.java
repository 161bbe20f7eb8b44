/*
 * Wraps an input stream, passing each read to it while a TrafficMeter times the read and totals
 * the bytes for the controller's host. Closing logs the summary; skip and mark/reset throw
 * UnsupportedOperationException.
 */
package com.alvero.snapshot;

import java.io.IOException;
import java.io.InputStream;

final class CountingInputStream extends InputStream {
  final LocalController controller;
  private final InputStream delegate;
  private final TrafficMeter meter;

  public CountingInputStream(final LocalController controller, final InputStream delegate) {
    this.controller = controller;
    this.delegate = delegate;
    meter = new TrafficMeter(controller, true);
  }

  @Override
  public int read() throws IOException {
    // start() must come before the delegate call so the meter measures the time spent in it.
    meter.start();
    final int result = delegate.read();
    // One byte is counted per call, whatever the result.
    meter.addBytes(1);
    return result;
  }

  @Override
  public int read(final byte[] b) throws IOException {
    if (b == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    meter.start();
    final int result = delegate.read(b);
    // A result of -1 at end of stream is passed on; the meter still adds the elapsed time but
    // ignores counts of zero or less.
    meter.addBytes(result);
    return result;
  }

  @Override
  public int read(final byte[] b, final int off, final int len) throws IOException {
    if (b == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    meter.start();
    final int result = delegate.read(b, off, len);
    meter.addBytes(result);
    return result;
  }

  @Override
  public long skip(final long nn) {
    throw new UnsupportedOperationException();
  }

  @Override
  public int available() throws IOException {
    return delegate.available();
  }

  @Override
  public void close() throws IOException {
    // The finally block makes the summary log even when closing the delegate throws.
    try {
      delegate.close();
    } finally {
      meter.report();
    }
  }

  @Override
  public synchronized void mark(final int readlimit) {
    throw new UnsupportedOperationException();
  }

  @Override
  public synchronized void reset() {
    throw new UnsupportedOperationException();
  }

  @Override
  public boolean markSupported() {
    return false;
  }

}
