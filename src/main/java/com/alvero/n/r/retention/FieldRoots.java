/*
 * Groups heap objects by class name and queues the keys reached by more than one object. Each
 * object's retained size is added to its ClassName key and to every MemoryPackage the dominator
 * tree lists for that class, so a package shared by several classes collects their combined size.
 */
package com.alvero.n.r.retention;

import com.alvero.heap.model.CacheableKey;
import com.alvero.heap.model.ClassName;
import com.alvero.heap.model.MemoryPackage;
import com.alvero.heap.model.SnapshotObject;
import com.alvero.util.Asserts;

public final class FieldRoots extends RetainedQueue {
  public FieldRoots(SnapshotObject snapshot) {
    super(snapshot);
    // By this point the superclass constructor has already run nodeAt and successors over every
    // object of the set.
    if (snapshot == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
  }
  
  /**
   * Maps an object id to the ClassName of its class; throws IllegalStateException if that is null.
   */
  public CacheableKey fieldAt(int nodeId) {
    ClassName key = graph.getClassOfObject(nodeId).getNode();
    if (key == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return key;
  }
  
  /**
   * Returns the MemoryPackage nodes the snapshot's dominator tree lists for a ClassName key; a key
   * of any other type goes to Asserts.fail.
   */
  protected CacheableKey[] successors(CacheableKey node, SnapshotObject snapshot) {
    if (node == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (snapshot == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    if (!(node instanceof ClassName)) {
      Asserts.fail();
    }
    MemoryPackage[] packages = snapshot.getDominatorTree().getNodesFor((ClassName) node);

    if (packages == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return packages;
  }


  @Override
  protected RetainedNode[] successors(RetainedNode node, SnapshotObject snapshot) {
    if (node == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (snapshot == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    CacheableKey[] keys = successors((CacheableKey) node, snapshot);
    if (keys == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return keys;
  }
  
  @Override
  public RetainedNode nodeAt(int nodeId) {
    CacheableKey field = fieldAt(nodeId);
    if (field == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return field;
  }
}
