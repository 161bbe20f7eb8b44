package com.alvero.database;

import com.alvero.util.ValueCache;

/**
 * Creates the entry for a command kind key on a cache miss from lookupCommandKind.
 */
final class CommandKindCache extends ValueCache<String, CassandraTechnology> {
  public CommandKindCache() {
  }

  @Override
  protected CassandraTechnology create(final String key) {
    return new CassandraTechnology(key);
  }
}
