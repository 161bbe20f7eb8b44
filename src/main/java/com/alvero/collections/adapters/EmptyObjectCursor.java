/*
 * An ObjectCursor that never advances, shared as CollectionAdapter.EMPTY_CURSOR.
 */
package com.alvero.collections.adapters;

final class EmptyObjectCursor implements ObjectCursor {
  @Override
  public boolean advance() {
    return false;
  }

  @Override
  public int getValue() {
    return 0;
  }
}
