/*
 * Thin wrapper over WeakHashMap with only get, put and remove. It adds no locking of its own, so
 * every access must hold the map's monitor.
 */
package com.alvero.probes;

import java.util.WeakHashMap;

/**
 * A map that does not keep its keys alive. Callers synchronize on it.
 */
public final class WeakKeyMap<K, V> {
  private final WeakHashMap<K, V> myMap = new WeakHashMap<K, V>();

  public V get(K key) {
    return myMap.get(key);
  }

  public void put(K key, V value) {
    myMap.put(key, value);
  }

  public V remove(Object key) {
    return myMap.remove(key);
  }
}
