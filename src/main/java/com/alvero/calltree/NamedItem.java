/*
 * Wraps a fixed text that getName and toString both return unchanged, so a renderer that prints
 * the row shows only that text.
 */
package com.alvero.calltree;

import com.alvero.heap.model.Columns;

/**
 * Row that shows only a text: a placeholder in call trees and path tables, or a label in the
 * monitor tree.
 */
public final class NamedItem implements RowNode, Columns {
  private final String name;

  public NamedItem(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  @Override
  public String toString() {
    return name;
  }
}
