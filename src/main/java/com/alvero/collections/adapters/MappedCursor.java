/*
 * Exposes a (key,value) cursor as a plain object cursor whose values are the keys; advancing is
 * delegated unchanged.
 */
package com.alvero.collections.adapters;

class MappedCursor implements ObjectCursor {
  final MapStep owner;

  final RangeCursor inner;

  MappedCursor( final MapStep owner, final RangeCursor inner) {
    this.owner = owner;
    this.inner = inner;
  }

  @Override
  public boolean advance() {
    return this.inner.advance();
  }

  @Override
  public int getValue() {
    return this.inner.value();
  }
}
