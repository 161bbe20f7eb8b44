/*
 * Creates a new CassandraTechnology named by the key whenever the lazy map needs a value for a
 * command kind.
 */
package com.alvero.database;

import com.alvero.probes.LazyMap;

final class CommandKindCache extends LazyMap<String, CassandraTechnology> {
  public CommandKindCache() {
  }

  @Override
  protected CassandraTechnology calculateValue(final String key) {
    return new CassandraTechnology(key);
  }
}
