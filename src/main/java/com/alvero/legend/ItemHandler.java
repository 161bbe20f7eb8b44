/*
 * Links a tree table's selection to an ExceptionsPanel. Selected ExceptionEntry values are labeled
 * by their key string, and each change of value makes the owner update its back traces.
 */
package com.alvero.legend;

import com.alvero.treetable.SelectionSummary;
import com.alvero.treetable.TreeTable;

class ItemHandler extends SelectionSummary {
  final ExceptionsPanel owner;

  public ItemHandler(ExceptionsPanel owner, TreeTable table) {
    super(table);
    this.owner = owner;
  }

  protected Object toLabel(ExceptionEntry entry) {
    if (entry == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    String keyString = entry.getKeyString();
    if (keyString == null) {
      throw new IllegalStateException("Method must not return null");
    } else {
      return keyString;
    }
  }

  /**
   * The entry is ignored; the method only tells the owner to update.
   */
  protected void refresh(ExceptionEntry entry) {
    owner.updateBackTraces();
  }

  @Override
  protected void onValueChanged(Object value) {
    this.refresh((ExceptionEntry) value);
  }

  @Override
  protected Object convert(Object value) {
    if (value == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    Object label = this.toLabel((ExceptionEntry) value);
    if (label == null) {
      throw new IllegalStateException("Method must not return null");
    } else {
      return label;
    }
  }
}
