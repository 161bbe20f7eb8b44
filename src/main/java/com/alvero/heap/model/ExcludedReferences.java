/*
 * Both class sets are computed once, in the constructor, and never updated afterwards. Each set is
 * the result of DominatorSets.getDominatedNodes for the interface's class id. Checks against a set
 * take class ids, except isSerializable, which checks the dominator of an object.
 */
package com.alvero.heap.model;

/**
 * Serialization facts of a snapshot's classes: which classes implement java.io.Serializable or
 * java.io.Externalizable. Built on first use by HeapSnapshot.getInstanceIndex.
 */
public final class ExcludedReferences {
  private final HeapSnapshot heap;
  private final SnapshotObject serializable;
  private final SnapshotObject externalizable;

  ExcludedReferences(HeapSnapshot heap) {
    this.heap = heap;
    this.serializable = implementers("java.io.Serializable");
    this.externalizable = implementers("java.io.Externalizable");
  }

  private SnapshotObject implementers(String interfaceName) {
    int interfaceId = heap.findClassId(interfaceName);
    // A class id of 0 gives a fresh empty set, so every membership check against that set answers
    // false.
    return interfaceId == 0 ? heap.newObjectSet() : DominatorSets.getDominatedNodes(heap, interfaceId);
  }

  public SnapshotObject getSerializableClassIds() {
    return serializable;
  }

  public SnapshotObject getExternalizableClassIds() {
    return externalizable;
  }

  /**
   * Whether the class implements java.io.Serializable.
   */
  public boolean contains(int classId) {
    return serializable.contains(classId);
  }

  /**
   * This does not check the object's own class: the id tested is heap.getDominator(objectId), so
   * the answer depends on which node dominates the object.
   */
  public boolean isSerializable(int objectId) {
    return serializable.contains(heap.getDominator(objectId));
  }

  /**
   * Heap dumps carry no field modifiers, so no field is known to be left out of serialization.
   */
  public boolean isExcludedField(int classId, int fieldIndex) {
    return false;
  }
}
