/*
 * Accumulates every write into one buffer. On endMessage it empties the buffer before handing the
 * text to writeEntireMessage, so the next message starts empty even if the subclass throws.
 */
package com.alvero.probes.triggers.macros;

/**
 * Collects the pieces of a message and hands on the whole message when it ends.
 */
public abstract class BufferedWriter extends Writer {
  private final StringBuilder myBuffer = new StringBuilder();

  @Override
  public final void write(String text) {
    myBuffer.append(text);
  }

  @Override
  public final void endMessage() {
    String message = myBuffer.toString();
    myBuffer.setLength(0);
    writeEntireMessage(message);
  }

  public abstract void writeEntireMessage(String message);
}
