/*
 * Creates a new MongoDbTechnology named by the key whenever the lazy map needs a value for a query
 * kind.
 */
package com.alvero.database;

import com.alvero.probes.LazyMap;

final class QueryKindCache extends LazyMap<String, MongoDbTechnology> {
  public QueryKindCache() {
  }

  @Override
  protected MongoDbTechnology calculateValue(final String key) {
    return new MongoDbTechnology(key);
  }
}
