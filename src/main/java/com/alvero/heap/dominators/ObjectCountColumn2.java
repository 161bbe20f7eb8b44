/*
 * Cell renderer that shows each row's value against a fixed total object count, which is set
 * before rendering.
 */
package com.alvero.heap.dominators;

import com.alvero.ui.BaseTreePanel;
import com.alvero.n.allocations.ObjectRecord;
import com.alvero.util.Asserts;
import org.jetbrains.annotations.NotNull;

public class ObjectCountColumn2 extends BaseTreePanel {
  private long objectCount;

  public void setObjectCount(long objectCount) {
    // A negative count fails the assertion.
    if (objectCount < 0) Asserts.fail();
    this.objectCount = objectCount;
  }

  @Override
  protected void update(@NotNull ObjectRecord node) {
    setValue(node.depth);
    setTotal(objectCount);
  }
}
