/*
 * A hidden column whose values live in an Aggregator row table instead of the event store, plus
 * the rule that merges two values under one aggregate function.
 */
package com.alvero.snapshot;

import com.alvero.util.UnexpectedValueException;

public class AggregateNode extends TimedProbe {
  public static final AggregateNode[] EMPTY = new AggregateNode[0];

  private final Aggregator table;
  public final Aggregate aggregate;

  public AggregateNode(EventTable owner, Aggregator table, String name,
                       Aggregate aggregate) {
    super(owner, -1, name);

    this.table = table;
    this.aggregate = aggregate;
  }

  @Override
  public boolean isHiddenColumn() {
    return true;
  }

  @Override
  public long getValue(int sourceRow) {
    // The slot in the aggregator row is looked up by name on first read and cached; -1 means not
    // yet resolved.
    if (index == -1) {
      index = table.indexOfColumn(owner, name);
    }
    return table.getValue(sourceRow, index);
  }

  public static long combine(Aggregate func, long arg1, long arg2) {
    long result;
    switch (func) {
      case CNT:
      case SUM:
        result = arg1 + arg2;
        break;
      case MIN:
        // Rows start zeroed, so a stored 0 counts as empty: combine(MIN, 0, 7) gives 7, while
        // combine(MIN, 5, 7) gives 5.
        result = arg1 == 0 ? arg2 : Math.min(arg1, arg2);
        break;
      case MAX:
        result = Math.max(arg1, arg2);
        break;
      default:
        throw new UnexpectedValueException(func);
    }
    return result;
  }
}
