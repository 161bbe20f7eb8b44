/*
 * Static helpers that add items to collections and that fetch the list stored under a key,
 * creating it on first use, in JDK maps and in the IntMap and LongObjectMap types. For JDK maps,
 * computeIfAbsent does both the lookup and the store. For the primitive-keyed maps, a get that
 * returns null is followed by a put, so later calls with the same key return the same list.
 */
package com.alvero.util;

import com.alvero.util.collections.IntArrayValue;
import com.alvero.util.collections.IntMap;
import com.alvero.util.collections.LongObjectMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

/** Helpers for filling collections and for maps whose values are lists built on first use. */
public final class CollectionUtils {
  /**
   * Capacity used by the getOrCreate overloads that are not given one.
   */
  private static final int DEFAULT_CAPACITY = 10;

  private CollectionUtils() {
  }

  @SafeVarargs
  public static <T> void addAll(Collection<? super T> target, T... items) {
    // Items are added in array order, and a call with no items adds nothing.
    Collections.addAll(target, items);
  }

  public static <T> void addAll(Collection<? super T> target, Collection<? extends T> items) {
    target.addAll(items);
  }

  /** The key's list, created empty and stored on first use. */
  public static <K, V> ArrayList<V> getOrCreateList(Map<K, ArrayList<V>> map, K key) {
    return map.computeIfAbsent(key, k -> new ArrayList<>());
  }

  /**
   * Any null from get leads to a new empty list being put under the key, and that same list is
   * returned.
   */
  public static <V> ArrayList<V> getOrCreateList(IntMap<ArrayList<V>> map, int key) {
    ArrayList<V> list = map.get(key);
    if (list == null) {
      list = new ArrayList<>();
      map.put(key, list);
    }
    return list;
  }

  public static <V> ArrayList<V> getOrCreateList(LongObjectMap<ArrayList<V>> map, long key) {
    ArrayList<V> list = map.get(key);
    if (list == null) {
      list = new ArrayList<>();
      map.put(key, list);
    }
    return list;
  }

  /** The key's int list, created with the capacity and stored on first use. */
  public static <K> IntArrayValue getOrCreate(Map<K, IntArrayValue> map, K key, int capacity) {
    // The capacity matters only when the key is new; an existing list is returned as it is.
    return map.computeIfAbsent(key, k -> new IntArrayValue(capacity));
  }

  public static <K> IntArrayValue getOrCreate(Map<K, IntArrayValue> map, K key) {
    return getOrCreate(map, key, DEFAULT_CAPACITY);
  }

  public static IntArrayValue getOrCreate(IntMap<IntArrayValue> map, int key, int capacity) {
    IntArrayValue list = map.get(key);
    if (list == null) {
      list = new IntArrayValue(capacity);
      map.put(key, list);
    }
    return list;
  }

  public static IntArrayValue getOrCreate(IntMap<IntArrayValue> map, int key) {
    return getOrCreate(map, key, DEFAULT_CAPACITY);
  }

  public static String[] toStringArray(Collection<String> items) {
    return ArrayUtil.toStringArray(items);
  }
}
