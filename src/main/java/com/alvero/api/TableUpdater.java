/*
 * A single-method interface for consumers of a table-row data stream.
 */
package com.alvero.api;

import java.io.DataInputStream;

/**
 * A live database that takes the table row stream the agent sends on an update.
 */
public interface TableUpdater {
  void updateTables(DataInputStream source);
}
