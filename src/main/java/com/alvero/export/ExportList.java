/*
 * Collects the tree tables to export, in insertion order with duplicates kept, and sets each
 * table's marking mode as it is added.
 */
package com.alvero.export;

import com.alvero.ui.MarkingMode;
import com.alvero.treetable.TreeTable;

import java.util.ArrayList;

public class ExportList {

  public void add(TreeTable<?> e, MarkingMode mode) {
    if (e == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (mode == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    items.add(e);
    e.setMarkMode(mode);
  }

  public void addOther(TreeTable<?> e) {
    if (e == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    add(e, MarkingMode.OTHER);
  }

  /**
   * Returns the backing list itself, so changes made through it change this list.
   */
  public ArrayList<TreeTable<?>> getItems() {
    final ArrayList<TreeTable<?>> result = items;
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }

  private final ArrayList<TreeTable<?>> items = new ArrayList<>();
}
