/*
 * Base line visitor that rejects a null line, passes each line and its number to handleLine, and
 * always returns true so reading runs to the end of input.
 */
package com.alvero.util;

public abstract class AbstractLineHandler implements LineVisitor {
  protected abstract void handleLine(String line, int lineNumber);

  @Override
  public boolean visitLine(String line, int lineNumber) {
    if (line == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    handleLine(line, lineNumber);
    return true;
  }
}
