/*
 * Orders mixed heap-view objects for sorting: an ObjectRecord is first replaced by its target,
 * then objects of different kinds sort by a fixed kind rank, and objects of the same kind by a
 * kind-specific key, mostly a case-insensitive name. Any object outside the listed kinds makes
 * compare throw IllegalArgumentException.
 */
package com.alvero.n.allocations;

import com.alvero.calltree.NamedItem;
import com.alvero.heap.model.AgeRange;
import com.alvero.heap.model.AppDomainKey;
import com.alvero.heap.model.ClassLoaderNode;
import com.alvero.heap.model.ClassName;
import com.alvero.heap.model.ClassTreeNode;
import com.alvero.heap.model.FileKey;
import com.alvero.heap.model.MemoryPackage;
import com.alvero.heap.model.WebApp;
import com.alvero.util.Assertions;

import java.util.Comparator;

public final class ObjectOrderComparator implements Comparator<Object> {
  @Override
  public int compare(Object obj1, Object obj2) {
    if (obj1 instanceof ObjectRecord) {
      obj1 = ((ObjectRecord) obj1).target;
    }
    if (obj2 instanceof ObjectRecord) {
      obj2 = ((ObjectRecord) obj2).target;
    }

    // Ranks are small positive ints, so subtracting them cannot overflow; a MemoryPackage (1)
    // against a WebApp (11) gives -10, which puts the package first.
    int type1 = typeRank(obj1);
    int type2 = typeRank(obj2);
    if (type1 != type2) {
      return type1 - type2;
    }

    if (type1 == 1) {
      return ((MemoryPackage) obj1).getFullName().compareToIgnoreCase(((MemoryPackage) obj2).getFullName());
    }

    if (type1 == 3) {
      return ((ClassName) obj1).getName().getName().compareToIgnoreCase(
        ((ClassName) obj2).getName().getName());
    }

    if (type1 == 4) {
      ClassLoaderNode classLoader1 = (ClassLoaderNode) obj1;
      ClassLoaderNode classLoader2 = (ClassLoaderNode) obj2;

      // Loaders with equal class names, ignoring case, are then ordered by instance count.
      int res = classLoader1.getClassName().compareToIgnoreCase(classLoader2.getClassName());
      if (res != 0) return res;

      return Assertions.compare(classLoader1.getInstanceCount(), classLoader2.getInstanceCount());
    }

    if (type1 == 5) {
      // Files sort by directory first, then by file name within the same directory.
      int res = ((FileKey) obj1).getDirectory().compareToIgnoreCase(((FileKey) obj2).getDirectory());
      if (res != 0) return res;

      return ((FileKey) obj1).getFileName().compareToIgnoreCase(
        ((FileKey) obj2).getFileName());
    }

    if (type1 == 6) {
      AgeRange ageRange1 = (AgeRange) obj1;
      AgeRange ageRange2 = (AgeRange) obj2;
      // Age ranges sort by their upper bound only.
      return Assertions.compare(ageRange1.maxAge, ageRange2.maxAge);
    }

    if (type1 == 7) {
      return ((NamedItem) obj1).getName().compareToIgnoreCase(
        ((NamedItem) obj2).getName());
    }

    // All ActionItem objects compare equal to each other.
    if (type1 == 10) {
      return 0;
    }

    if (type1 == 11) {
      return ((WebApp) obj1).name.compareToIgnoreCase(
        ((WebApp) obj2).name);
    }

    if (type1 == 12) {
      return ((AppDomainKey) obj1).getName().compareToIgnoreCase(
        ((AppDomainKey) obj2).getName());
    }

    if (type1 == 13) {
      return ((ClassTreeNode) obj1).getKey().getName().getName().compareToIgnoreCase(
        ((ClassTreeNode) obj2).getKey().getName().getName());
    }

    throw new IllegalArgumentException("obj1=" + obj1 + "\nobj2=" + obj2 + "\no1=" + obj1 + "\no2=" + obj2);
  }

  /**
   * Maps an object to its kind rank by testing instanceof in a fixed order, so the first matching
   * test wins; ranks 2, 8 and 9 are never returned.
   */
  private static int typeRank(Object object) {
    if (object instanceof MemoryPackage) return 1;
    else if (object instanceof ClassName) return 3;
    else if (object instanceof ClassLoaderNode) return 4;
    else if (object instanceof FileKey) return 5;
    else if (object instanceof AgeRange) return 6;
    else if (object instanceof NamedItem) return 7;
    else if (object instanceof ActionItem) return 10;
    else if (object instanceof WebApp) return 11;
    else if (object instanceof AppDomainKey) return 12;
    else if (object instanceof ClassTreeNode) return 13;

    throw new IllegalArgumentException("Unknown object: " + object);
  }
}
