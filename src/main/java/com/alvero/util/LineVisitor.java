/*
 * Callback for line reading; returning false from visitLine makes readLines stop before the next
 * line.
 */
package com.alvero.util;

public interface LineVisitor {
  boolean visitLine(String line, int lineNumber);
}
