/*
 * Abstract ValueBar specialised to ObjectRecord items; the no-argument constructor passes false
 * for allowNegative.
 */
package com.alvero.ui;

import com.alvero.n.allocations.ObjectRecord;

public abstract class BaseTreePanel extends ValueBar<ObjectRecord> {
  protected BaseTreePanel(boolean allowNegative) {
    super(allowNegative);
  }

  protected BaseTreePanel() {
    this(false);
  }
}
