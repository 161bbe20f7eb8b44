/*
 * Names the three outcomes a visit may return, with no data attached.
 */
package com.alvero.util;

/** What a TreeWalker visit asks for next. */
public enum VisitResult {
  CONTINUE,
  STOP,
  SKIP_CHILDREN
}
