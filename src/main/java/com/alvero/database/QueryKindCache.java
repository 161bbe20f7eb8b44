package com.alvero.database;

import com.alvero.util.ValueCache;

/**
 * Creates the entry for a query kind key on a cache miss from lookupQueryKind.
 */
final class QueryKindCache extends ValueCache<String, MongoDbTechnology> {
  public QueryKindCache() {
  }

  @Override
  protected MongoDbTechnology create(final String key) {
    return new MongoDbTechnology(key);
  }
}
