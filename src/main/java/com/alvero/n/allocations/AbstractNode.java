/*
 * Base for tree nodes that carry an opaque payload and a RichTextBuilder context, both fixed at
 * construction, while subclasses supply the child count and indexed child access.
 */
package com.alvero.n.allocations;

import com.alvero.heap.model.Columns;
import com.alvero.ui.RichTextBuilder;

public abstract class AbstractNode implements Columns {
  protected AbstractNode(Object payload, RichTextBuilder context) {
    this.payload = payload;
    this.context = context;
  }

  public final RichTextBuilder getContext() {
    return context;
  }

  public final Object getPayload() {
    return payload;
  }

  public abstract int childCount();

  public abstract Columns getChild(int i);

  private final Object payload;
  private final RichTextBuilder context;
}
