/*
 * Wraps a MethodListener as a tree node. equals compares listeners by reference and hashCode uses
 * their identity hash, so the two agree for every node rebuilt around the same listener.
 */
package com.alvero.n.triggers;

import com.alvero.probes.triggers.MethodListener;

/**
 * Tree node of a method trigger's on-exception actions. The tree makes new nodes on each refresh, so
 * nodes of the same listener are equal.
 */
final class MethodExceptionWrapper {
  final MethodListener listener;

  MethodExceptionWrapper(MethodListener listener) {
    this.listener = listener;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof MethodExceptionWrapper && (((MethodExceptionWrapper)o).listener == listener);
  }

  @Override
  public int hashCode() {
    return System.identityHashCode(listener);
  }
}
