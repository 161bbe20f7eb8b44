/*
 * Rewrites one type-name token, given whether it is a type argument.
 */
package com.alvero.heap.model;

public interface NameTranslator {
  String translate(String s, boolean isArgument);
}
