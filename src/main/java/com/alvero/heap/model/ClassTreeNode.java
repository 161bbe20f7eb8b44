/*
 * Node of the class-path trees that TreeBuilder builds: a class name, a flag saying whether the
 * path object was a class object, and child nodes. Equality and hashing use only the key and the
 * flag, never the children, so TreeBuilder's indexOf finds an existing sibling to merge paths
 * into.
 */
package com.alvero.heap.model;

import com.alvero.util.Assertions;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;

public final class ClassTreeNode implements Columns {
  private final ClassName key;

  public final ArrayList<ClassTreeNode> children;

  private final boolean external;

  public ClassTreeNode(@NotNull ClassName key, boolean external) {
    if (key == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");
    children = new ArrayList<ClassTreeNode>();
    this.key = key;
    this.external = external;
  }

  @NotNull
  public final ClassName getKey() {
    ClassName localKey = key;
    if (localKey == null)
      throw new IllegalStateException("Method must not return null");
    return localKey;
  }

  public boolean isExternal() {
    return external;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if ((o == null) || (getClass() != o.getClass())) return false;
    ClassTreeNode that = (ClassTreeNode) o;
    if (external != that.external) return false;
    if (!key.equals(that.key)) return false;
    return true;
  }

  @Override
  public int hashCode() {
    // Equal nodes share key and flag, so their hashes agree with equals.
    return Assertions.combineHashes(key.hashCode(), external ? 1 : 0);
  }

}
