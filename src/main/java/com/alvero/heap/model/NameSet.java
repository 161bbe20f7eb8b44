/*
 * Collects the names of a class and each of its superclasses, following superIndex through the
 * snapshot's descriptors until an index of 0 ends the chain; ClassDescriptor.link builds one to
 * back its owner and annotation adapters. getNames returns the set itself, so changes made through
 * it show in contains.
 */
package com.alvero.heap.model;

import org.jetbrains.annotations.NotNull;

import java.util.HashSet;

public final class NameSet {
  protected final HashSet<String> names;

  public NameSet(@NotNull HeapSnapshot2 snapshot, @NotNull ClassDescriptor descriptor) {
    if (snapshot == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");
    if (descriptor == null)
      throw new IllegalArgumentException("Parameter 2 must not be null");
    names = new HashSet<String>();
    ClassDescriptor d = descriptor;
    do {
      String name = d.getName();
      names.add(name);
      int superIndex = d.getSuperIndex();
      if (superIndex == 0)
        break;
      d = snapshot.getDescriptor(superIndex);
    } while (true);
  }

  public boolean contains(@NotNull String name) {
    if (name == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");
    return names.contains(name);
  }

  public HashSet<String> getNames() {
    return names;
  }
}
