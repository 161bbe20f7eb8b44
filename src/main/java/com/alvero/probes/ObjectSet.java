/*
 * Set of objects kept in a runtime object map, where -1 marks a member.
 */
package com.alvero.probes;

import org.jetbrains.annotations.NotNull;

public final class ObjectSet<Key> {
  /**
   * contains checks for exactly this value, so a key stored with any other value is reported as
   * absent.
   */
  private static final int CONTAINS_VALUE = -1;
  private final ObjectRowIndexMap<Key> myMap = new ObjectRowIndexMap<Key>();

  public void add(@NotNull Key key) {
    if (key == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");
    myMap.put(key, CONTAINS_VALUE);
  }

  public boolean addFirst(@NotNull Key key) {
    if (key == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");
    // Returns false if the key already had a non-zero value, so a caller can tell whether its own
    // call was the first to add the key.
    return myMap.putFirst(key, CONTAINS_VALUE);
  }

  public boolean contains(@NotNull Key key) {
    if (key == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");
    return myMap.get(key) == CONTAINS_VALUE;
  }
}
