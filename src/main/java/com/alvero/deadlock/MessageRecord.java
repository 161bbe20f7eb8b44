/*
 * Immutable holder for a message event table and its message and category columns, with all three
 * required to be non-null.
 */
package com.alvero.deadlock;

import com.alvero.snapshot.EventTable;
import com.alvero.snapshot.StringValue;

public final class MessageRecord {
   public final EventTable table;
   public final StringValue message;
   public final StringValue category;

   public MessageRecord(EventTable table, StringValue message, StringValue category) {
      if (table == null) {
         throw new IllegalArgumentException("Parameter 1 must not be null");
      } else if (message == null) {
         throw new IllegalArgumentException("Parameter 2 must not be null");
      } else if (category == null) {
         throw new IllegalArgumentException("Parameter 3 must not be null");
      } else {
         this.table = table;
         this.message = message;
         this.category = category;
      }
   }
}
