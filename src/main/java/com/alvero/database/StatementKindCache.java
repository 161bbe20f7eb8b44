/*
 * Creates a new HBaseTechnology named by the key whenever the lazy map needs a value for a
 * statement kind.
 */
package com.alvero.database;

import com.alvero.probes.LazyMap;

final class StatementKindCache extends LazyMap<String, HBaseTechnology> {
  public StatementKindCache() {
  }

  @Override
  protected HBaseTechnology calculateValue(final String key) {
    return new HBaseTechnology(key);
  }
}
