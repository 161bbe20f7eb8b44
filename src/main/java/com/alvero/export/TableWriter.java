/*
 * Writes one event table as CSV: a header row, then one row per event that the database cursor
 * yields for the table. Every cell is quoted, and the first column holds the row number. The
 * thread and frame columns are each followed by extra name columns, in the same order in the
 * header and in the rows. Lines end with ProfilerConfig.lineSeparator.
 */
package com.alvero.export;

import com.alvero.ProfilerConfig;
import com.alvero.n.calltree2.CallTreePanel;
import com.alvero.snapshot.BitSetCursor;
import com.alvero.snapshot.EventColumn;
import com.alvero.snapshot.EventRef;
import com.alvero.snapshot.EventTable;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.snapshot.StringValue;
import com.alvero.snapshot.StringValue2;
import com.alvero.util.Asserts;

import java.io.IOException;
import java.io.Writer;

public final class TableWriter {
  /**
   * Database that supplies the row cursor and formats thread ids and method names.
   */
  private final SnapshotDatabase table;
  private final EventTable model;
  private final EventRef statistics;

  public TableWriter(EventTable model, SnapshotDatabase db, EventRef statistics) {
    if (model == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (db == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    if (statistics == null) {
      throw new IllegalArgumentException("Parameter 3 must not be null");
    }
    this.table = db;
    this.model = model;
    this.statistics = statistics;
  }

  // closing stream is responsibility of the owner
  public void write(Writer out) throws IOException {
    writeHeader(out);
    writeRows(out);
  }

  /**
   * Used for header names only: space, dot and slash become underscores, so 'Alloc size' gives
   * 'Alloc_size'.
   */
  private static String sanitize(String str) {
    return str.replace(' ', '_').replace('.', '_').replace('/', '_');
  }

  private void writeHeader(Writer out) throws IOException {
    out.append("\"ID\"");
    for (EventColumn column : model.getColumns()) {
      String name = sanitize(column.name);
      out.append(",");
      out.append('\"');
      // A sortable column is headed by its parent table's full name plus _id; for example, parent
      // 'gc.events' gives gc_events_id.
      if (column.isSortable()) {
        EventTable parent = model.getParentTable();
        if (parent == null) {
          Asserts.fail();
        }
        out.append(sanitize(parent.getFullName()));
        out.append("_id");
      } else {
        out.append(name);
      }
      out.append('\"');

      // These extra headers must stay in step with the extra cells appended in writeRows.
      if (column == model.threadColumn) {
        out.append(",\"thread_name\"");
      } else if (column == model.frameColumn) {
        out.append(",\"top_method\"");
        out.append(",\"top_non_filtered_method\"");
      }
    }
    out.append(ProfilerConfig.lineSeparator);
  }

  private void writeRows(Writer out) throws IOException {
    BitSetCursor cursor = table.cursorFor(model);
    while (cursor.hasNext()) {
      int row = cursor.next();

      out.append("\"");
      out.append(Integer.toString(row));
      out.append("\"");
      for (EventColumn column : model.getColumns()) {
        out.append(",\"");
        // Text columns go through Exporter helpers, with <null> as the text for a missing line,
        // and all other columns print their raw long value.
        if (column instanceof StringValue) {
          out.append(Exporter.formatLine(((StringValue) column).getText(row), "<null>"));
        } else if (column instanceof StringValue2) {
          out.append(Exporter.escapeQuotes(((StringValue2) column).getString(row)));
        } else {
          out.append(Long.toString(column.getValue(row)));
        }
        out.append("\"");

        if (column == model.threadColumn) {
          // The raw value of the thread column serves as the thread id that is formatted into
          // thread_name.
          int profileThreadId = (int) column.getValue(row);
          out.append(",\"");
          out.append(Exporter.escapeQuotes(CallTreePanel.formatId(table, profileThreadId)));
          out.append("\"");
        } else if (column == model.frameColumn) {
          // The frame value is a method id; the two calls differ only in the flag, and they fill
          // top_method and then top_non_filtered_method to match the header order.
          int method = (int) column.getValue(row);

          out.append(",\"");
          out.append(Exporter.escapeQuotes(CallTreePanel.formatMethodName(table, method, false, true)));
          out.append("\"");

          out.append(",\"");
          out.append(Exporter.escapeQuotes(CallTreePanel.formatMethodName(table, method, true, true)));
          out.append("\"");

          // Each positive frame is marked in statistics, so writing rows also updates that ref.
          if (method > 0) {
            statistics.mark(method);
          }
        }
      }
      out.append(ProfilerConfig.lineSeparator);
    }
  }
}
