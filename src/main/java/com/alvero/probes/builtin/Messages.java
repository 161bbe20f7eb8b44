/*
 * Each call to message appends one row to a single static table and fills its three string
 * columns. The table is created once, when the class is first used, and the class cannot be
 * instantiated.
 */
package com.alvero.probes.builtin;

import com.alvero.probes.StringColumn;
import com.alvero.probes.Table;

/**
 * The built-in "Message" event table: one row per message of a trigger, an alarm or the
 * application, with its category, text and detail (the names that MessageLookup reads).
 */
public final class Messages {
  private static final class MessageTable extends Table {
    final StringColumn myCategory = new StringColumn("Category");
    final StringColumn myMessage = new StringColumn("Message");
    final StringColumn myDetail = new StringColumn("Detail");

    MessageTable() {
      super(Messages.class, "Message", MASK_FOR_POINT_EVENTS);
    }
  }

  private static final MessageTable T_MESSAGES = new MessageTable();

  private Messages() {
  }

  public static void message(String category, String message, String detail) {
    // The row must exist before any setValue, since a column is assigned to its table only on the
    // table's first row.
    int row = T_MESSAGES.createRow();
    T_MESSAGES.myCategory.setValue(row, category);
    T_MESSAGES.myMessage.setValue(row, message);
    T_MESSAGES.myDetail.setValue(row, detail);
  }
}
