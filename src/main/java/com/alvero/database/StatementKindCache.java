package com.alvero.database;

import com.alvero.util.ValueCache;

/**
 * Creates the entry for a statement kind key on a cache miss from lookupStatementKind.
 */
final class StatementKindCache extends ValueCache<String, HBaseTechnology> {
  public StatementKindCache() {
  }

  @Override
  protected HBaseTechnology create(final String key) {
    return new HBaseTechnology(key);
  }
}
