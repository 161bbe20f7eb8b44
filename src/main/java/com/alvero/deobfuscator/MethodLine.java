/*
 * Immutable pair of a method name and a line number, set once in the constructor and read through
 * two getters.
 */
package com.alvero.deobfuscator;

/**
 * The original method and line that one obfuscated line maps to (see LineNumberIndex).
 */
final class MethodLine {
  private final String method;
  private final int line;

  MethodLine(String method, int line) {
    this.method = method;
    this.line = line;
  }

  public String getMethod() {
    return method;
  }

  public int getLine() {
    return line;
  }
}
