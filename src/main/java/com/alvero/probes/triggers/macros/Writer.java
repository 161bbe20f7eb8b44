/*
 * Subclasses implement write(String) and endMessage. write(long) is final and only converts the
 * number to decimal text before calling write(String).
 */
package com.alvero.probes.triggers.macros;

/**
 * Receives an expanded trigger message piece by piece; endMessage ends each message.
 */
public abstract class Writer {
  public abstract void write(String text);

  public final void write(long value) {
    write(Long.toString(value));
  }

  public abstract void endMessage();
}
