/*
 * Lists persistence technologies a value can name, with NONE meaning none of them.
 */
package com.alvero.snapshot;

public enum PersistenceProvider {
  MONGO_DB,
  HBASE,
  CASSANDRA,
  JPA_HIBERNATE,
  JPA_ECLIPSE_LINK,
  JPA_DATA_NUCLEUS,
  JPA_OPEN_JPA,
  NONE;
}
