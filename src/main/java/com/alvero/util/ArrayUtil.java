package com.alvero.util;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.function.IntBinaryOperator;

/** Static array helpers and shared empty arrays. */
public final class ArrayUtil {
  public static final int[] EMPTY_INTS = {};
  public static final long[] EMPTY_LONGS = {};
  public static final char[] EMPTY_CHARS = {};
  public static final String[] EMPTY_STRINGS = {};
  public static final Object[] EMPTY_OBJECT_ARRAY = {};

  private ArrayUtil() {
  }

  /** The items as an array, e.g. to pass a literal array where a typed array is expected. */
  @SafeVarargs
  public static <T> T[] asArray(T... items) {
    return items;
  }

  /** A new array of the same component type without the null entries. */
  @SuppressWarnings("unchecked")
  public static <T> T[] removeNulls(T... items) {
    List<T> kept = new ArrayList<>(items.length);
    for (T item : items) {
      if (item != null) kept.add(item);
    }
    return kept.toArray((T[]) Array.newInstance(items.getClass().getComponentType(), kept.size()));
  }

  public static <T> T[] copyOf(T[] items) {
    return items.clone();
  }

  public static int[] copyOf(int[] items) {
    return items.clone();
  }

  public static long[] copyOf(long[] items) {
    return items.clone();
  }

  public static String[] toStringArray(Collection<String> items) {
    return items.toArray(EMPTY_STRINGS);
  }

  public static boolean contains(Object[] items, Object item) {
    return indexOf(items, item) != -1;
  }

  /** Index of the first entry equal to the item, or -1. */
  public static int indexOf(Object[] items, Object item) {
    for (int i = 0; i < items.length; i++) {
      if (Objects.equals(items[i], item)) return i;
    }
    return -1;
  }

  public static int indexOf(int[] items, int item) {
    for (int i = 0; i < items.length; i++) {
      if (items[i] == item) return i;
    }
    return -1;
  }

  /** True when a byte in [from, to) is not zero. */
  public static boolean containsNonZero(byte[] bytes, int from, int to) {
    for (int i = from; i < to; i++) {
      if (bytes[i] != 0) return true;
    }
    return false;
  }

  /** A new array of the length; the shared empty array for 0. */
  public static int[] newIntArray(int length) {
    return length == 0 ? EMPTY_INTS : new int[length];
  }

  public static long[] newLongArray(int length) {
    return length == 0 ? EMPTY_LONGS : new long[length];
  }

  public static char[] newCharArray(int length) {
    return length == 0 ? EMPTY_CHARS : new char[length];
  }

  /** Sorts the ints in [from, to) in place by the comparator; equal values keep their order. */
  public static void sort(int[] values, int from, int to, IntBinaryOperator comparator) {
    Integer[] boxed = new Integer[to - from];
    for (int i = from; i < to; i++) boxed[i - from] = values[i];
    Arrays.sort(boxed, (a, b) -> comparator.applyAsInt(a, b));
    for (int i = from; i < to; i++) values[i] = boxed[i - from];
  }
}
