package com.alvero.util;

/**
 * source of values of type T that also reports a size.
 */
public interface CountedSource<T> {
  int size();
  T take();
}
