/*
 * Lets a reference walk skip whole objects or single reference slots.
 */
package com.alvero.heap.model;

public interface ReferenceFilter {
  boolean acceptsNode(int index);

  boolean acceptsEdge(int parent, int edgeIndex);
}
