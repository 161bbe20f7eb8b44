/*
 * Node whose children are a caller-supplied array stored by reference; the constructor runs
 * Asserts.arrayFilled on it, and count and lookup read straight from it.
 */
package com.alvero.n.allocations;

import com.alvero.heap.model.Columns;
import com.alvero.ui.RichTextBuilder;
import com.alvero.util.Asserts;

public final class ArrayNode extends AbstractNode {
  public ArrayNode(Object payload, Columns[] children, RichTextBuilder context) {
    super(payload, context);

    Asserts.arrayFilled(children);

    this.children = children;
  }

  @Override
  public int childCount() {
    return children.length;
  }

  @Override
  public Columns getChild(int i) {
    return children[i];
  }

  private final Columns[] children;
}
