package com.alvero.probes;

import com.alvero.runtime.CallbackProxy;
import org.jetbrains.annotations.NotNull;

/**
 * Maps keys to int row indexes in a map held by the runtime, which is identified by myMapID.
 */
public final class ObjectRowIndexMap<Key> {
  private final long myMapID = CallbackProxy.getInstance().createObjectMap();

  @Override
  protected void finalize() throws Throwable {
    super.finalize();
    // Frees the runtime-side map once this wrapper is collected.
    CallbackProxy.getInstance().deleteObjectMap(myMapID);
  }

  public int put(@NotNull Key key, int rowIndex) {
    if (key == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");
    return CallbackProxy.getInstance().objectMapPut(myMapID, key, rowIndex, false, 0);
  }

  /**
   * Atomically checks if the old value is absent and puts the rest of the arguments
   * @return true if the value has been put, false otherwise
   */
  public boolean putAtomic(@NotNull Key key, int rowIndex, int absentValue) {
    if (key == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");
    // The runtime returns the prior value, which equals absentValue only when the put took place.
    return CallbackProxy.getInstance().objectMapPut(myMapID, key, rowIndex, true, absentValue) == absentValue;
  }

  /**
   * Atomically puts value for the first call with a given key
   * Same as putAtomic(key, rowIndex, 0)
   * @return false if there was a previous non-zero value for a given key and the new value wasn't put
   */
  public boolean putFirst(@NotNull Key key, int rowIndex) {
    if (key == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");
    return putAtomic(key, rowIndex, 0);
  }

  /**
   * @return a value passed to put() for the provided key or 0 if there has been no such call
   */
  public int get(@NotNull Key key) {
    if (key == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");
    return CallbackProxy.getInstance().objectMapGet(myMapID, key);
  }

  public boolean containsKey(@NotNull Key key) {
    if (key == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");
    // Presence is judged by the stored row: a row that Table.shouldIgnoreRow would skip counts as
    // absent.
    return !Table.shouldIgnoreRow(get(key));
  }

  public int remove(@NotNull Key key) {
    if (key == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");
    // Removal writes 0, the same value that get returns for a key that was never put.
    return put(key, 0);
  }
}
