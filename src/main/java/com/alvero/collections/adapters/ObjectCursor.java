/*
 * A forward-only walk over object ids: call advance until it returns false, and read getValue
 * after each true result.
 */
package com.alvero.collections.adapters;

public interface ObjectCursor {
  boolean advance();

  int getValue();
}
