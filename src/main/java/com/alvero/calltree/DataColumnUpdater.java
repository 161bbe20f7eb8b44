/*
 * Writes one metric column of a call-tree row. The constructor binds a MethodListModel and a
 * column index checked against owner.columns3. handle reads that column's metric and the row's
 * value at the same index, then appends the value, the range and, in some cases, a limit.
 */
package com.alvero.calltree;

import com.alvero.snapshot.ProfileMetric;
import com.alvero.snapshot.ValueKind;
import com.alvero.ui.AbstractSeriesView;
import com.alvero.util.Asserts;

final class DataColumnUpdater extends AbstractSeriesView
{
  final MethodListModel owner;
  private final int index;

  public DataColumnUpdater( MethodListModel owner, int index, ProfileMetric m )
  {
    super(m);
    if(m == null)
      throw new IllegalArgumentException("Parameter 2 must not be null");
    this.owner = owner;
    if(index < 0)
      Asserts.fail();
    if(index >= owner.columns3.length)
      Asserts.fail();
    this.index = index;
  }

  protected void handle( RowData row )
  {
    if(row == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");

    ProfileMetric m = owner.columns3[index];

    appendValue(row.values[index], m.getUnitWeight());
    appendRange(output, row, owner.graph, m);

    // Inverted trees and invocation-count or average metrics never get a limit.
    if(!owner.inverted && m.getKind() != ValueKind.CPU_INVOCATION_COUNT && m.getKind() != ValueKind.AVERAGE) {
      long limit = m.getLimit();

// without a limit, the value at event 0 is used instead
      if(limit == -1)
        limit = m.valueAt(0);

      // Only counting metrics append the limit, scaled by integer division: a limit of 5000 with
      // unit weight 1024 gives 4.
      if(m.isCounting())
        appendLimit(limit / m.getUnitWeight());
    }
  }
}
