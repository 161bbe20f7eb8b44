/*
 * Wraps an output stream, forwarding each write and flush to it while a TrafficMeter times the
 * writes and counts the bytes; the meter's summary is logged on close.
 */
package com.alvero.snapshot;

import java.io.IOException;
import java.io.OutputStream;

final class CountingOutputStream extends OutputStream {
  final LocalController controller;
  private final OutputStream delegate;
  private final TrafficMeter meter;

  public CountingOutputStream(final LocalController controller, final OutputStream delegate) {
    this.controller = controller;
    this.delegate = delegate;
    meter = new TrafficMeter(controller, false);
  }

  @Override
  public void write(final int b) throws IOException {
    meter.start();
    delegate.write(b);
    meter.addBytes(1);
  }

  @Override
  public void write(final byte[] b) throws IOException {
    if (b == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    meter.start();
    delegate.write(b);
    // The whole array length is counted here, and only len in the ranged write. Bytes are counted
    // only after the delegate returns, so a write that throws is not counted.
    meter.addBytes(b.length);
  }

  @Override
  public void write(final byte[] b, final int off, final int len) throws IOException {
    if (b == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    meter.start();
    delegate.write(b, off, len);
    meter.addBytes(len);
  }

  @Override
  public void flush() throws IOException {
    delegate.flush();
  }

  @Override
  public void close() throws IOException {
    // As in the input stream, the summary logs even if closing the delegate fails.
    try {
      delegate.close();
    } finally {
      meter.report();
    }
  }

}
