/*
 * Finds the database's message event table and wraps it with its "Message" and "Category" string
 * columns.
 */
package com.alvero.deadlock;

import com.alvero.snapshot.EventColumn;
import com.alvero.snapshot.EventTable;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.snapshot.StringValue;
import com.alvero.util.Asserts;

public final class MessageLookup {
   public static MessageRecord lookupMessage(SnapshotDatabase database) {
      if (database == null) {
         throw new IllegalArgumentException("Parameter 1 must not be null");
      } else {
         EventTable table = database.getMessageTable();
         if (table == null) {
            // A missing message table yields null, so callers must handle its absence.
            return null;
         } else {
            StringValue message = null;
            StringValue category = null;

            // Columns are matched by exact name; if a name repeats, the last match wins.
            for (EventColumn column : table.getDataColumns()) {
               if ("Message".equals(column.name)) {
                  message = (StringValue)column;
               } else if ("Category".equals(column.name)) {
                  category = (StringValue)column;
               }
            }

            if (message == null) {
               Asserts.fail();
            }

            if (category == null) {
               Asserts.fail();
            }

            // A missing column also reaches the MessageRecord constructor as null, which rejects
            // it with IllegalArgumentException.
            return new MessageRecord(table, message, category);
         }
      }
   }
}
