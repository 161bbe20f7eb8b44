/*
 * Immutable record of a GC root reference: root index, root type, optional thread, depth, and a
 * field id that describe resolves to a string through the snapshot database. Equality and hashing
 * cover all five fields, and a null thread is allowed.
 */
package com.alvero.heap.model;

import com.alvero.snapshot.ProfileThread;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.util.Asserts;

public final class RootReference {
  public final int rootIndex;
  public final GcRootType rootType;
  public final ProfileThread thread;
  public final int depth;
  private final int field;

  public RootReference(int rootIndex, GcRootType rootType,
      ProfileThread thread, int depth, int field) {
    if (rootType == null) throw new IllegalArgumentException("Parameter 2 must not be null");

    // Asserts.fail rejects a rootIndex of 0 and a negative depth.
    if (rootIndex == 0) Asserts.fail();
    if (depth < 0) Asserts.fail();

    this.rootIndex = rootIndex;
    this.rootType = rootType;
    this.thread = thread;
    this.depth = depth;
    this.field = field;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) return true;
    if (!(obj instanceof RootReference)) return false;

    RootReference ref = (RootReference) obj;

    if (depth != ref.depth) return false;

    if (rootIndex != ref.rootIndex) return false;

    if (field != ref.field) return false;

    // Two references with null threads pass this step; a null thread and a non-null one do not.
    if (thread != null ? !thread.equals(ref.thread) : ref.thread != null) return false;

    if (!rootType.equals(ref.rootType)) return false;

    return true;
  }

  public String describe(SnapshotDatabase dumpInfo) {
    if (dumpInfo == null) throw new IllegalArgumentException("Parameter 1 must not be null");

    return dumpInfo.getStringById(field);
  }

  @Override
  public int hashCode() {
    // For rootIndex 3, a type value of 8, a null thread, depth 0 and field 0, the steps give
    // 3*29+8=95, then 2755, 79895 and 2316955.
    int result = rootIndex;
    result = 29 * result + rootType.hashCode();
    result = 29 * result + (thread != null ? thread.hashCode() : 0);
    result = 29 * result + depth;
    result = 29 * result + field;

    return result;
  }
}
