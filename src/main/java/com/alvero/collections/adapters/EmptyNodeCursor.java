/*
 * A RangeCursor with no elements: advance returns false and every getter returns 0. It is shared
 * as EMPTY_NODE_CURSOR.
 */
package com.alvero.collections.adapters;

final class EmptyNodeCursor implements RangeCursor {
  @Override
  public boolean advance() {
    return false;
  }

  @Override
  public int getValue() {
    return 0;
  }

  @Override
  public int value() {
    return 0;
  }

  @Override
  public int getUnitWeight() {
    return 0;
  }
}
