/*
 * Describes one node of the merged-paths tree as a view onto a range of a shared objectIds array.
 * The cluster tells how the node's objects were grouped. The kind tests all read the cluster's
 * fields. The range is half-open, and DominatorTreeBuilder reorders the array inside a parent's
 * range to create the children's ranges.
 */
package com.alvero.heap.dominators;

import com.alvero.heap.model.ClassDescriptor;
import com.alvero.heap.model.HeapSnapshot;

/**
 * Node of the merged paths tree: the target objects objectIds[start, end) grouped by their
 * ancestors depth - 1 dominator steps up, which fall into one cluster. Depth 1 is the targets
 * themselves.
 */
final class DominatorNode {
  final HeapSnapshot snapshot;
  /**
   * Shared with the parent and all sibling nodes; each node owns only objectIds[start, end).
   */
  final int[] objectIds;
  final Cluster cluster;
  final int start;
  final int end;
  final int depth;
  /**
   * A closed node has no objects of its own to expand.
   */
  final boolean closed;
  /**
   * Retained size of the node's target objects; negative for an estimate.
   */
  long retainedSize;

  DominatorNode(HeapSnapshot snapshot, int[] objectIds, Cluster cluster, int start, int end, int depth) {
    this.snapshot = snapshot;
    this.objectIds = objectIds;
    this.cluster = cluster;
    this.start = start;
    this.end = end;
    this.depth = depth;
    // A node is closed only when its range is empty and its cluster has neither children nor
    // staticChildren. A STATIC_GROUP cluster therefore never closes, even with no objects.
    this.closed = start == end && cluster.children == null && cluster.staticChildren == null;
  }

  boolean isSpecial() {
    // All kinds except REGULAR are built without a class, so this covers ROOTS, MULTIPLE,
    // FINALIZER, UNREACHABLE, ALL and STATIC_GROUP.
    return cluster.reference == null;
  }

  boolean hasStatics() {
    return cluster.children != null;
  }

  boolean hasStaticChildren() {
    return cluster.staticChildren != null;
  }

  ClassDescriptor getReference() {
    return cluster.reference;
  }

  boolean isMultiple() {
    return cluster.kind == Cluster.Kind.MULTIPLE;
  }

  boolean isRoots() {
    return cluster.kind == Cluster.Kind.ROOTS;
  }

  boolean isFinalizer() {
    return cluster.kind == Cluster.Kind.FINALIZER;
  }

  boolean isUnreachable() {
    return cluster.kind == Cluster.Kind.UNREACHABLE;
  }

  boolean isAll() {
    return cluster.kind == Cluster.Kind.ALL;
  }

  /**
   * Example: start 4, end 9 gives 5 objects.
   */
  int size() {
    return end - start;
  }

  int get(int index) {
    // The index counts from start, so get(0) reads objectIds[start].
    return objectIds[start + index];
  }
}
