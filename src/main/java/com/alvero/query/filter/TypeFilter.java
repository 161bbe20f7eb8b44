/*
 * Selects GC root objects of one root type, or all roots for ALL_GC_ROOTS; the root type is also
 * the filter's identity, so filters with equal types compare and hash alike.
 */
package com.alvero.query.filter;

import com.alvero.heap.model.GcRootType;
import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.RootReference;
import com.alvero.heap.model.SnapshotObject;

public class TypeFilter extends Filter {
  private final GcRootType type;

  public TypeFilter(GcRootType type) {
    super();
    if (type == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    this.type = type;
  }
  @Override
  public final SnapshotObject evaluate(HeapSnapshot snapshot) {
    if (snapshot == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    SnapshotObject resultSet = snapshot.newObjectSet();
    // ALL_GC_ROOTS takes the snapshot's sorted root list in one call instead of testing each
    // reference.
    if (type.equals(GcRootType.ALL_GC_ROOTS)) {
      resultSet.setAll(snapshot.getSortedRoots());
    } else {
      for (RootReference reference : snapshot.getRoots()) {
        // Root types are compared by identity here, as they are in equals.
        if (reference.rootType == type) {
          resultSet.set(reference.rootIndex);
        }
      }
    }
    return resultSet;
  }
  @Override
  public String describe() {
    String description = type.getDescription();
    if (description == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return description;
  }
  @Override
  public final int hashCode() {
    // Hash and equality both derive only from the root type, so two filters for the same type act
    // as the same map key.
    return type.hashCode();
  }
  @Override
  public final boolean equals(Object other) {
    return other instanceof TypeFilter && type == ((TypeFilter) other).type;
  }
}
