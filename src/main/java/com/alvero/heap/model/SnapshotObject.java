package com.alvero.heap.model;

import com.alvero.snapshot.BitIterator;
import com.alvero.snapshot.BitSetMarker;

/**
 * A set of object indexes in one heap snapshot, with one bit for each object in that snapshot.
 */
public final class SnapshotObject extends BitSetMarker {
  private final HeapSnapshot snapshot;
  private PackageTree dominatorTree;

  public SnapshotObject(String name, HeapSnapshot snapshot) {
    super(name, snapshot.getObjectCount());
   if (name == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
   this.snapshot = snapshot;
  }

  public final int clearPadding() {
    return count();
  }

  public final SnapshotObject getParentObject() {
    return snapshot.copySet(this);
  }

  public HeapSnapshot getSnapshot() {
    return snapshot;
  }

  /**
   * Returns true only for a non-empty set in which every object is unreachable or held only by a
   * finalizer; an empty set gives false.
   */
  public final boolean isUnreachableOrFinalizable() {
    if (isEmpty()) {
      return false;
    }
    BitIterator bi = iterator();
    while (bi.advance()) {
      Reachability rt = snapshot.getRootType(bi.getCurrent());
      if (rt != Reachability.UNREACHABLE && rt != Reachability.FINALIZER) {
        return false;
      }
    }
    return true;
  }

  /**
   * Like the check above, but an object held by a finalizer makes the result false.
   */
  public final boolean isUnreachable() {
    if (isEmpty()) {
      return false;
    }
    BitIterator bi = iterator();
    while (bi.advance()) {
      if (snapshot.getRootType(bi.getCurrent()) != Reachability.UNREACHABLE) {
        return false;
      }
    }
    return true;
  }

  /**
   * True only when this set equals the snapshot's strong roots set.
   */
  public boolean isRoot() {
    return equals(snapshot.getStrongRoots());
  }

  /**
   * True when an object of the set is recorded as its own immediate dominator, which a sound
   * dominator tree never has.
   */
  public boolean isSelfRoot() {
    for (BitIterator bi = iterator(); bi.advance(); ) {
      int id = bi.getCurrent();
      if (snapshot.getDominatorId(id) == id) {
        return true;
      }
    }
    return false;
  }

  /**
   * True once the set has been handed back to the snapshot's pool.
   */
  public boolean isDisposed() {
    return snapshot.isReleased(this);
  }

  /**
   * The lowest object index in the set, 0 for an empty set.
   */
  public final int getFirst() {
    BitIterator bi = iterator();
    return bi.advance() ? bi.getCurrent() : 0;
  }

  /**
   * Built at most once per instance under this object's lock, so concurrent callers get the same
   * tree.
   */
  public PackageTree getDominatorTree() {
    if (dominatorTree != null) {
      PackageTree pt = dominatorTree;
      if (pt != null) {
        return pt;
      }
    }
    synchronized (this) {
      if (dominatorTree != null) {
        PackageTree pt = dominatorTree;
        if (pt != null) {
          return pt;
        }
      }
      // A tree the snapshot already holds for this set is preferred; otherwise one is built from
      // the collected wrappers.
      PackageTree tree = snapshot.getWrapperSet(this);
      if (tree != null) {
        dominatorTree = tree;
      } else {
        dominatorTree = new PackageTree(snapshot.collectWrappers(this));
      }
    }
    PackageTree pt = dominatorTree;
    if (pt == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return pt;
  }

  public final void add(int id) {
    set(id);
  }

  public final boolean contains(int id) {
    return get(id);
  }

  /**
   * The bound of the object indices, as the loops over all ids use it: one past the last id.
   */
  public final int size() {
    return getCapacity();
  }

  public final BitIterator bitIterator() {
    return iterator();
  }

  public final void addAll(SnapshotObject other) {
    union(other);
  }

  public final void addAll(int[] ids) {
    setAll(ids);
  }

  public final void remove(int id) {
    clear(id);
  }

  public final void removeAll(SnapshotObject other) {
    subtract(other);
  }
}
