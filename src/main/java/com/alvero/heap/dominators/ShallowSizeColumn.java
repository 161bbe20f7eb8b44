/*
 * Cell renderer that shows each row's shallow size against a fixed total, which ScopeRowList sets
 * to the whole set's shallow size.
 */
package com.alvero.heap.dominators;

import com.alvero.ui.BaseTreePanel;
import com.alvero.n.allocations.ObjectRecord;
import org.jetbrains.annotations.NotNull;

public final class ShallowSizeColumn extends BaseTreePanel {
  private long shallowSize;

  public void setShallowSize(long shallowSize) {
    this.shallowSize = shallowSize;
  }

  @Override
  protected void update(@NotNull ObjectRecord node) {
    setValue(node.shallowSize);
    setTotal(shallowSize);
  }
}
