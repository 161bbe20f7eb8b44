/*
 * Describes the key by which DominatorTreeBuilder collects objects, built from a kind, a dominator
 * class and a static flag. Equality compares the class descriptor by identity, so clusters built
 * separately for the same class merge in hash maps. STATIC_GROUP clusters carry the collected
 * static clusters in staticChildren.
 */
package com.alvero.heap.dominators;

import com.alvero.heap.model.ClassDescriptor;

/**
 * Group of merged-path objects one dominator level up: the class of their dominators, or one of
 * the special kinds. A static cluster holds objects dominated by a class object (its statics or
 * constant pool). A cluster with staticChildren stands for all static clusters of a level; its
 * children lists clusters shown one under another.
 */
final class Cluster {
  /**
   * REGULAR and static clusters come from a real dominator, while ALL marks the root node.
   * STATIC_GROUP gathers the statics, and the others come from specialKind.
   */
  enum Kind {ALL, REGULAR, ROOTS, MULTIPLE, FINALIZER, UNREACHABLE, STATIC_GROUP}

  final Kind kind;
  /**
   * Class of the dominators; null for the special kinds.
   */
  final ClassDescriptor reference;
  private final boolean isStatic;
  Cluster[] children;
  Cluster[] staticChildren;

  Cluster(Kind kind, ClassDescriptor reference, boolean isStatic) {
    this.kind = kind;
    this.reference = reference;
    this.isStatic = isStatic;
  }

  boolean isStatic() {
    return isStatic;
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof Cluster)) return false;
    Cluster other = (Cluster) o;
    // The reference is compared with ==, matching the identity hash below.
    return kind == other.kind && reference == other.reference && isStatic == other.isStatic;
  }

  @Override
  public int hashCode() {
    // Mixes the kind, the identity hash of the reference and the static flag, which is consistent
    // with equals.
    return kind.hashCode() * 31 + (reference == null ? 0 : System.identityHashCode(reference)) * 2 + (isStatic ? 1 : 0);
  }
}
