/*
 * Cell renderer that shows each row's retained size against a total retained size. The total stays
 * 0 until setRetainedSize is called.
 */
package com.alvero.heap.dominators;

import com.alvero.ui.BaseTreePanel;
import com.alvero.n.allocations.ObjectRecord;
import org.jetbrains.annotations.NotNull;

public class RetainedSizeColumn2 extends BaseTreePanel {
  protected long retainedSize;

  public void setRetainedSize(long retainedSize) {
    this.retainedSize = retainedSize;
  }

  @Override
  protected void update(@NotNull ObjectRecord node) {
    setValue(node.retainedSize);
    setTotal(retainedSize);
  }
}
