/*
 * Describes an event table whose columns are the Column fields declared by the concrete subclass,
 * and registers it with CallbackProxy lazily on first use. ensureCreated reflects over those
 * fields, puts an optional foreign key column first, prepends fixed columns chosen by the mask
 * bits, sends a text description, and gives each column its table index and position. Row
 * operations call ensureCreated first and then forward to CallbackProxy with the table index;
 * close, exception and delete calls skip rows of 0 or below.
 */
package com.alvero.probes;

import com.alvero.runtime.CallbackProxy;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * A table with a number of columns and rows.
 */
public class Table {
  public static final long LASTING_EVENTS = 0x01;
  public static final long RECORD_THREAD = 0x20;
  public static final long RECORD_STACK_TRACE = 0x80;

  /**
   * Point events record thread and stack frame; lasting events add the LASTING_EVENTS bit, giving
   * 0xA1 and the extra end-time and exception columns.
   */
  public static final long MASK_FOR_POINT_EVENTS = RECORD_THREAD | RECORD_STACK_TRACE;
  public static final long MASK_FOR_LASTING_EVENTS = MASK_FOR_POINT_EVENTS | LASTING_EVENTS;

  public static final int NO_ROW = 0;

  /**
   * Tells whether the row number is invalid.
   */
  public static boolean shouldIgnoreRow(int row) {
    // Covers NO_ROW and negative values, so close, exception and delete calls on such a row do
    // nothing.
    return row <= NO_ROW;
  }

  final Class<?> myProbeClass;

  private final long myMask;
  /**
   * Volatile, so the double-checked test in ensureCreated sees the index only after the columns
   * were assigned; 0 means not yet created.
   */
  private volatile int myIndex;
  /**
   * Set by the constructor from a parent table, or from a ForeignKeyColumn field found in
   * ensureCreated; a table has at most one.
   */
  protected ForeignKeyColumn myFKColumn;
  private final String myName;

  protected Table(Class<?> probeClass, String tableName, long mask) {
    this(probeClass, null, tableName, mask);
  }

  protected Table(Table parentTable, String tableName, long mask) {
    this(parentTable == null ? null : parentTable.myProbeClass, parentTable, tableName, mask);
  }

  /**
   * Both other constructors end here; a child table takes its probe class from the parent and gets
   * a foreign key column to it.
   */
  private Table(Class<?> probeClass, Table parentTable, String tableName, long mask) {
    if (probeClass == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (tableName == null) {
      throw new IllegalArgumentException("table name must not be null");
    }
    if (tableName.isEmpty()) {
      throw new IllegalArgumentException("table name must not be an empty string");
    }
    myProbeClass = probeClass;

    if (parentTable != null) {
      myFKColumn = new ForeignKeyColumn(parentTable);
    }
    myMask = mask;
    myName = tableName;
  }

  private void ensureCreated() {
    if (myIndex != 0) {
      return;
    }
    synchronized (this) {
      if (myIndex != 0) {
        return;
      }
      // These are the declared fields of the runtime class, so only the concrete subclass's fields
      // count; the extra slot leaves room for a foreign key column made by the constructor.
      Field[] fields = getClass().getDeclaredFields();
      Column[] columns0 = new Column[fields.length + 1];
      int columnCount = 0;

      if (myFKColumn != null) {
        columns0[columnCount++] = myFKColumn;
      }
      for (Field f : fields) {
        if (!Column.class.isAssignableFrom(f.getType())) continue;
        CallStatus status = new CallStatus();
        // The field is read through ReflectionUtil by name plus type signature; a failed read
        // aborts creation.
        Column column = (Column) ReflectionUtil.getFieldValue(getClass(), this, f.getName() + ":" + ReflectionUtil.getClassSignature(f.getType()), status);
        if (status.failed()) {
          throw new RuntimeException(status.toString());
        }
        if (column == null) {
          if (!acceptNullColumns()) {
            throw new RuntimeException("field must not be null: " + f.getName());
          }
          continue;
        }
        if ((f.getModifiers() & Modifier.STATIC) != 0) {
          throw new RuntimeException("column field must not be static: " + f.getName());
        }
        if (!(column instanceof IntColumn) && !(column instanceof LongColumn) && !(column instanceof StringColumn)
            && !(column instanceof ClassNameColumn) && !(column instanceof ObjectColumn) && !(column instanceof ForeignKeyColumn)) {
          throw new RuntimeException("unsupported column class: " + column.getClass() + "; "
                                     + Column.class.getName() + " must not be subclassed by user");
        }
        // A ForeignKeyColumn field is accepted only if the constructor made none, and it then
        // becomes the table's foreign key.
        if (column instanceof ForeignKeyColumn) {
          if (myFKColumn != null) {
            throw new RuntimeException("table can have only one column of class " + column.getClass().getName());
          }
          myFKColumn = (ForeignKeyColumn) column;
        }
        columns0[columnCount++] = column;
      }
      Column[] columns = new Column[columnCount];
      System.arraycopy(columns0, 0, columns, 0, columns.length);

      ColumnNameArrayList columnNames = new ColumnNameArrayList();
      StringBuilder buffer = new StringBuilder();
      // With MASK_FOR_LASTING_EVENTS the fixed columns are uptime_ns, uptime_ns.end,
      // exception_str, thread and frame, so commonColumnCount is 5; with MASK_FOR_POINT_EVENTS
      // they are only uptime_ns, thread and frame, giving 3.
      boolean isLasting = checkBit(myMask, LASTING_EVENTS);
      addColumn("uptime_ns", 1, columnNames, buffer);
      if (isLasting) {
        addColumn("uptime_ns.end", 1, columnNames, buffer);
        addColumn("exception_str", 2, columnNames, buffer);
      }
      if (checkBit(myMask, RECORD_THREAD)) {
        addColumn("thread", 0, columnNames, buffer);
      }
      if (checkBit(myMask, RECORD_STACK_TRACE)) {
        addColumn("frame", 0, columnNames, buffer);
      }
      int commonColumnCount = columnNames.getSize();
      for (Column c : columns) {
        addColumn(c.getName(), c.getTypeID(), columnNames, buffer);
      }
      // The description is the name, the total column count, then a name line and a type line per
      // column; a lasting table with only a foreign key column sends 6 columns.
      String tableDescription = myName + "\n" + columnNames.getSize() + "\n" + buffer;
      int tableIndex = CallbackProxy.getInstance().createEventTable(myProbeClass.getName(), tableDescription);
      if (tableIndex == -1) {
        throw new RuntimeException("table creation failed");
      }
      // Declared columns are numbered after the fixed ones, so in that example the foreign key
      // column gets position 5.
      for (int i = 0, n = columns.length; i < n; i++) {
        Column c = columns[i];
        c.assignToTable(tableIndex, i + commonColumnCount);
      }
      // Published last, after every column knows its table.
      myIndex = tableIndex;
    }
  }

  /**
   * A subclass returning true makes null column fields be skipped instead of failing creation.
   */
  protected boolean acceptNullColumns() {
    return false;
  }

  /**
   * Creates a row in this table. Use "setValue" method of columns to set column values for the row.
   * 
   * @return index of created row
   */
  public final int createRow() {
    ensureCreated();
    return CallbackProxy.getInstance().createEventTableRow(myIndex);
  }

  /**
   * Needs a foreign key column; an invalid parent row returns NO_ROW without creating a row,
   * otherwise the new row is linked to parentRow.
   */
  public final int createRow(int parentRow) {
    ensureCreated();
    if (myFKColumn == null) {
      throw new RuntimeException("cannot call createRow(int) for a table without " + ForeignKeyColumn.class.getName() + " column");
    }
    if (shouldIgnoreRow(parentRow)) {
      return NO_ROW;
    }
    int row = createRow();
    myFKColumn.setValue(row, parentRow);
    return row;
  }

  /**
   * Finalizes an existing row of this table.
   * 
   * @param row row to be finalized; no effect if it should be ignored
   * @param exception if not null, its class name and message are passed as the exception string
   */
  public final void closeRow(int row, Throwable exception) {
    if (shouldIgnoreRow(row)) {
      return;
    }
    // The string is the class name, a colon and the message, e.g. "java.io.IOException: x"; a null
    // message gives "java.io.IOException: null".
    String exceptionString = (exception == null) ? null : exception.getClass().getName() + ": " + exception.getMessage();
    ensureCreated();
    CallbackProxy.getInstance().closeEventTableRow(myIndex, row, false, exceptionString);
  }

  /**
   * Passes the exception string of an existing row of this table.
   * 
   * @param row row to be updated; no effect if it should be ignored
   * @param exception if not null, its class name and message are passed as the exception string
   */
  public final void setEventTableRowException(int row, Throwable exception) {
    if (shouldIgnoreRow(row)) {
      return;
    }
    String exceptionString = (exception != null) ? exception.getClass().getName() + ": " + exception.getMessage() : null;
    ensureCreated();
    // Uses the same callback as closeRow and differs only in the true flag.
    CallbackProxy.getInstance().closeEventTableRow(myIndex, row, true, exceptionString);
  }

  /**
   * Sets minimum time to record a lasting event.
   */
  public final void setMinimumRecordedLastingEventTime(int timeoutNs) {
    ensureCreated();
    CallbackProxy.getInstance().setMinimumRecordedLastingEventTime(myIndex, timeoutNs);
  }

  /**
   * Each column adds its name to the duplicate check and two lines, name then type ID, to the
   * description.
   */
  private static void addColumn(String name, int typeId, ColumnNameArrayList columnNames, StringBuilder buffer) {
    columnNames.add(name);
    buffer.append(name).append('\n');
    buffer.append(typeId).append('\n');
  }

  private static boolean checkBit(long value, long mask) {
    return (value & mask) != 0;
  }

  public final int getIndex() {
    ensureCreated();
    return myIndex;
  }

  /**
   * Deletes a row of this table.
   */
  public void deleteRow(int row) {
    if (shouldIgnoreRow(row)) {
      return;
    }
    ensureCreated();
    CallbackProxy.getInstance().deleteEventTableRow(myIndex, row);
  }

  static final class ColumnNameArrayList {
    public ColumnNameArrayList() {}

    /**
     * Rejects a repeated name, so a field column named like a fixed column such as uptime_ns fails
     * creation; a table is capped at 128 columns.
     */
    public void add(String name) {
      for (int i = 0; i < mySize; i++) {
        if (name.equals(myArray[i])) {
          throw new RuntimeException("column with this name already exists: " + name);
        }
      }
      if (mySize == myArray.length) {
        throw new RuntimeException("too many columns");
      }
      myArray[mySize++] = name;
    }

    public int getSize() {
      return mySize;
    }

    private final String[] myArray = new String[128];
    private int mySize;
  }
}
