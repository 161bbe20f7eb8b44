/*
 * Wraps Trove's TCustomHashMap, which routes every hash and equality test through a
 * HashingStrategy; the no-argument constructor supplies one that mirrors equals and hashCode.
 */
package com.alvero.util.collections;

import gnu.trove.map.hash.TCustomHashMap;
import gnu.trove.strategy.HashingStrategy;

import java.util.Objects;

/** A hash map whose key equality and hashing may be given by a strategy, e.g. for array keys. */
public class ChainedHashMap<K, V> extends TCustomHashMap<K, V> {
  /** Keys compared with equals and hashed with hashCode. */
  public ChainedHashMap() {
    super(new EqualsHashing<>());
  }

  public ChainedHashMap(HashingStrategy<? super K> strategy) {
    super(strategy);
  }

  private static final class EqualsHashing<K> implements HashingStrategy<K> {
    @Override
    public int computeHashCode(K key) {
      // Objects.hashCode gives 0 for null, so a null key hashes without throwing.
      return Objects.hashCode(key);
    }

    @Override
    public boolean equals(K first, K second) {
      return Objects.equals(first, second);
    }
  }
}
