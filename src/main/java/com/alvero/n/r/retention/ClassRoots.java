/*
 * Groups heap objects by the ClassLoaderNode of their root dominator and queues, through
 * RetainedQueue, the class loader nodes reached by more than one object. No successors are
 * reported, so each object adds its retained size only to its own class loader node.
 */
package com.alvero.n.r.retention;

import com.alvero.heap.model.ClassLoaderNode;
import com.alvero.heap.model.SnapshotObject;

public final class ClassRoots extends RetainedQueue {
  public ClassRoots(SnapshotObject snapshot) {
    super(snapshot);
  }
  
  /**
   * Maps an object id to the class node of its root dominator; throws IllegalStateException when
   * the graph gives none.
   */
  public ClassLoaderNode classAt(int nodeId) {
    int rootDominator = graph.getRootDominator(nodeId);
    ClassLoaderNode classObj = graph.getClassNode(rootDominator);
    if (classObj == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return classObj;
  }
  
  /**
   * Always returns the shared empty array, so nothing is counted beside the node itself.
   */
  protected ClassLoaderNode[] successors(ClassLoaderNode node, SnapshotObject snapshot) {
    if (node == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (snapshot == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    ClassLoaderNode[] classes = ClassLoaderNode.EMPTY;
    if (classes == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return classes;
  }
  
  /**
   * Bridges the raw RetainedQueue signature; a node that is not a ClassLoaderNode fails the cast
   * with ClassCastException.
   */
  @Override
  protected RetainedNode[] successors(RetainedNode node, SnapshotObject snapshot) {
    if (node == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (snapshot == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    ClassLoaderNode[] classes = successors((ClassLoaderNode) node, snapshot);
    if (classes == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return classes;
  }
  
  @Override
  public RetainedNode nodeAt(int nodeId) {
    ClassLoaderNode classObj = classAt(nodeId);
    if (classObj == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return classObj;
  }
}
