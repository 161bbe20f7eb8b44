/*
 * Orders EventTable rows for the tables tree.
 */
package com.alvero.n.calltree2;

import com.alvero.snapshot.EventTable;
import com.alvero.snapshot.EventTypes;
import com.alvero.util.Assertions;

import java.util.Comparator;

// Orders tables by category rank, then by id or by name.
final class TableComparator implements Comparator {
  public TableComparator() {
  }

  public int compareRows(EventTable row1, EventTable row2) {
    String name1 = row1.getName();
    String name2 = row2.getName();
    // Both rows must have a parent column for phase ranking; if only one has one, both are ranked
    // by category.
    boolean hasParents = row1.hasParentColumn() && row2.hasParentColumn();
    int rank1 = hasParents ? this.phaseRank(name1) : this.categoryRank(name1);
    int rank2 = hasParents ? this.phaseRank(name2) : this.categoryRank(name2);
    if (rank1 != rank2) {
      return Assertions.compare(rank1, rank2);
    } else {
      // Within equal rank, tables with parents keep their id order, while the rest sort by name
      // without regard to case.
      return hasParents ? Assertions.compare(row1.tableId, row2.tableId) : name1.compareToIgnoreCase(name2);
    }
  }

  private int phaseRank(final String phase) {
    if (phase == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // "Open" ranks 0 and "Close" ranks 2, and any other phase ranks 1 between them, so the order
    // is Open, then middle phases, then Close.
    if (phase.equals("Open")) {
      return 0;
    }
    return !phase.equals("Close") ? 1 : 2;
  }

  private int categoryRank(final String label) {
    if (label == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // The keyword tests are case-insensitive and the first match wins, so "Web Thread" ranks 1,
    // not 6, and "Socket Reads" (3) sorts before "File Writes" (4).
    String normalizedLabel = label.toLowerCase();
    if (normalizedLabel.contains("web") || normalizedLabel.contains("servlet")) {
      return 1;
    }
    if (normalizedLabel.contains(EventTypes.SQL_LOWER_CASE) ||
        normalizedLabel.contains("mongo") ||
        normalizedLabel.contains("hbase") ||
        normalizedLabel.contains("cassandra") ||
        normalizedLabel.contains("jpa")) {
      return 2;
    }
    if (normalizedLabel.contains("socket") || normalizedLabel.contains("channel")) {
      return 3;
    }
    if (normalizedLabel.contains("file")) {
      return 4;
    }
    if (normalizedLabel.contains("process")) {
      return 5;
    }
    if (normalizedLabel.contains("thread")) {
      return 6;
    }
    // These two tests compare exact, case-sensitive names against the original label, so "class
    // loading" falls through to rank 10.
    if (label.equals("Class Loading")) {
      return 7;
    }
    if (label.equals("Message")) {
      return 8;
    }
    return 10;
  }

  @Override
  public int compare(Object o1, Object o2) {
    // Both arguments must be EventTable instances or the casts throw ClassCastException.
    return this.compareRows((EventTable) o1, (EventTable) o2);
  }
}
