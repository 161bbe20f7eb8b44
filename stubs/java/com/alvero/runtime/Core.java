/*
 * Stand-in for the profiler agent's core class, part of the stand-in agent jar (stubs/agent).
 * api.Controller reads ourPort from the system class loader to find the agent of its own JVM, and
 * runtime.CallbackProxy hands it the rows that probes write through the probe API (probes.Table and
 * its columns), in the same way. It keeps the probes' event tables and their rows, which AgentMain
 * streams to the UI, and the probes' activity modes: a probe that is off records no rows.
 */
package com.alvero.runtime;

import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Core {
  /** The port the stand-in agent serves; -1 until it listens. */
  public static volatile int ourPort = -1;

  public static final int FIRST_EVENT_TABLE = 32;
  static final int MAX_EVENT_TABLE = 127;

  /** Probe class name to its mode (ON, OFF or AUTO), guarded by itself. */
  public static final Map<String, String> ourProbeModes = new LinkedHashMap<>();
  /** The event tables; the first has index FIRST_EVENT_TABLE. */
  static final List<Table> ourTables = new ArrayList<>();
  /** Event rows by their number, which is unique across the tables; a deleted row is null. */
  static final List<Row> ourRows = new ArrayList<>();
  /** System.nanoTime() at the JVM's start, so that event times are uptimes as in the telemetry. */
  static final long START_NS = System.nanoTime() - ManagementFactory.getRuntimeMXBean().getUptime() * 1000000L;

  static {
    ourRows.add(null);
  }

  private Core() {
  }

  /** An event table: its probe class, its description and, from that, its column types. */
  public static final class Table {
    public final String probeClass;
    public final String description;
    public final String name;
    /** The type of each column, as probes.Column.getTypeID gives it. */
    public final int[] types;
    final boolean lasting;
    int threadColumn = -1;
    int frameColumn = -1;
    /** The table whose rows this one's rows belong to, or -1. */
    int parentTable = -1;
    long minimumLastingNs;

    Table(String probeClass, String description) {
      this.probeClass = probeClass;
      this.description = description;
      String[] lines = description.split("\n");
      name = lines[0];
      types = new int[Integer.parseInt(lines[1])];
      for (int i = 0; i < types.length; i++) {
        String column = lines[2 + 2 * i];
        types[i] = Integer.parseInt(lines[3 + 2 * i].trim());
        if (column.equals("thread")) threadColumn = i;
        if (column.equals("frame")) frameColumn = i;
        if (types[i] == 3) parentTable = Integer.parseInt(column);
      }
      lasting = description.contains("\nuptime_ns.end\n");
    }
  }

  /**
   * A row: its table and its cells. The thread cell holds the Thread and the frame cell the stack
   * until AgentMain turns them into a thread id and a frame of its frame tree.
   */
  public static final class Row {
    public final int table;
    public final Object[] cells;

    Row(int table, Object[] cells) {
      this.table = table;
      this.cells = cells;
    }
  }

  static long uptimeNs() {
    return System.nanoTime() - START_NS;
  }

  /** Registers a table of a probe class, which the probes' modes then list (AUTO where new); returns its index. */
  public static synchronized int createEventTable(String probeClass, String description) {
    if (FIRST_EVENT_TABLE + ourTables.size() > MAX_EVENT_TABLE) throw new IllegalStateException("too many event tables");
    ourTables.add(new Table(probeClass, description));
    synchronized (ourProbeModes) {
      ourProbeModes.putIfAbsent(probeClass, "AUTO");
    }
    return FIRST_EVENT_TABLE + ourTables.size() - 1;
  }

  public static synchronized Table getTable(int index) {
    return ourTables.get(index - FIRST_EVENT_TABLE);
  }

  /** The descriptions by table index; the indexes below FIRST_EVENT_TABLE have none. */
  public static synchronized String[] getEventTableDescriptions() {
    String[] result = new String[FIRST_EVENT_TABLE + ourTables.size()];
    for (int i = 0; i < ourTables.size(); i++) result[FIRST_EVENT_TABLE + i] = ourTables.get(i).description;
    return result;
  }

  /** Names of the tables whose rows belong to no other table's rows. */
  public static synchronized List<String> getTopEventTableNames() {
    List<String> result = new ArrayList<>();
    for (Table table : ourTables) {
      if (table.parentTable < 0) result.add(table.name);
    }
    return result;
  }

  /**
   * A new row starting now, with the calling thread and its stack where the table records them;
   * 0 (no row) while the table's probe is off.
   */
  public static int createEventTableRow(int tableIndex) {
    Table table = getTable(tableIndex);
    synchronized (ourProbeModes) {
      if ("OFF".equals(ourProbeModes.get(table.probeClass))) return 0;
    }
    Object[] cells = new Object[table.types.length];
    cells[0] = uptimeNs();
    if (table.threadColumn >= 0) cells[table.threadColumn] = Thread.currentThread();
    if (table.frameColumn >= 0) cells[table.frameColumn] = callerStack();
    synchronized (Core.class) {
      ourRows.add(new Row(tableIndex, cells));
      return ourRows.size() - 1;
    }
  }

  /**
   * The stack of the code that called the probe API, without the frames of the probe API, of this
   * class and of the reflective call from CallbackProxy. It is walked: a Throwable made for it would
   * show in the exception telemetry.
   */
  static StackTraceElement[] callerStack() {
    return StackWalker.getInstance().walk(frames -> frames.map(StackWalker.StackFrame::toStackTraceElement)
      .dropWhile(frame -> frame.getClassName().matches("(com\\.alvero\\.(runtime|probes)|jdk\\.internal\\.reflect|java\\.lang\\.reflect)\\..*"))
      .toArray(StackTraceElement[]::new));
  }

  /** Sets a cell of a row of the table; a deleted row or one of another table is left alone. */
  public static synchronized void setEventTableCell(int tableIndex, int row, int column, Object value) {
    Row r = row > 0 && row < ourRows.size() ? ourRows.get(row) : null;
    if (r != null && r.table == tableIndex) r.cells[column] = value;
  }

  /**
   * Ends a row of a lasting event, or with exceptionOnly set only records the exception text. An
   * event shorter than the table's minimum recorded time is dropped.
   */
  public static synchronized void closeEventTableRow(int tableIndex, int row, boolean exceptionOnly, String exceptionString) {
    Table table = getTable(tableIndex);
    Row r = row > 0 && row < ourRows.size() ? ourRows.get(row) : null;
    if (!table.lasting || r == null || r.table != tableIndex) return;
    if (exceptionString != null) r.cells[2] = exceptionString;
    if (exceptionOnly) return;
    long end = uptimeNs();
    r.cells[1] = end;
    if (end - (Long)r.cells[0] < table.minimumLastingNs) ourRows.set(row, null);
  }

  public static synchronized void deleteEventTableRow(int tableIndex, int row) {
    Row r = row > 0 && row < ourRows.size() ? ourRows.get(row) : null;
    if (r != null && r.table == tableIndex) ourRows.set(row, null);
  }

  public static synchronized void setMinimumRecordedLastingEventTime(int tableIndex, int timeoutNs) {
    getTable(tableIndex).minimumLastingNs = timeoutNs;
  }

  /** Deletes the rows of the tables with these names and of the tables whose rows belong to theirs. */
  public static synchronized void clearEventTables(List<String> names) {
    HashSet<Integer> cleared = new HashSet<>();
    // a table comes after the table its rows belong to
    for (int i = 0; i < ourTables.size(); i++) {
      Table table = ourTables.get(i);
      if (names.contains(table.name) || cleared.contains(table.parentTable)) cleared.add(FIRST_EVENT_TABLE + i);
    }
    for (int row = 1; row < ourRows.size(); row++) {
      if (ourRows.get(row) != null && cleared.contains(ourRows.get(row).table)) ourRows.set(row, null);
    }
  }

  /** The rows by number, index 0 and deleted rows null; the caller holds the lock of this class while it reads them. */
  public static List<Row> rows() {
    return ourRows;
  }
}
