/*
 * For a given class, computes a bit mask of which configured class names it is assignable to. Each
 * name is resolved through that class's own loader, and the mask is cached per class in a weak
 * map.
 */
package com.alvero.probes;

import java.util.WeakHashMap;

public class ClassChecker {
  private final String[] myClassNames;
  private volatile WeakHashMap<Class, Integer> myClassMaskCache = new WeakHashMap<Class, Integer>();

  public ClassChecker(String... classNames) {
    if (classNames == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");
    myClassNames = classNames;
    if (myClassNames.length == 0)
      throw new IllegalArgumentException("Class name list is empty");
    // Bit i stands for name i, so at most 31 names fit, using bits 0 to 30 and keeping the mask
    // non-negative.
    if (myClassNames.length > 31)
      throw new IllegalArgumentException("Too many class names specified - cannot map to int mask");
  }

  public int getMask(Object obj) {
    // A null object yields 0, the same as matching no names.
    return obj != null ? getMaskImpl(obj.getClass()) : 0;
  }

  public boolean isAssignableFrom(Class<?> c) {
    if (c == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");
    return getMaskImpl(c) != 0;
  }

  private int getMaskImpl(Class c) {
    if (c == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");
    Integer mask = myClassMaskCache.get(c);
    if (mask != null)
      return mask;

    mask = 0;
    for (int i = 0; i < myClassNames.length; i++) {
      String className = myClassNames[i];
      try {
        // Passing false means resolving the name does not initialize the class. A name that fails
        // to load leaves its bit clear.
        Class clazz = Class.forName(className, false, c.getClassLoader());
        if (clazz.isAssignableFrom(c))
          mask |= 1 << i;
      } catch (Throwable ignored) {
      }
    }
    // Copy-on-write: readers use the volatile map without locking, and each write installs a new
    // copy instead of changing the map readers may hold.
    synchronized (this) {
      WeakHashMap<Class, Integer> newMap = new WeakHashMap<Class, Integer>(myClassMaskCache);
      newMap.put(c, mask);
      myClassMaskCache = newMap;
    }

    return mask;
  }
}
