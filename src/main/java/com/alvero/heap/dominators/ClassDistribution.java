/*
 * Retained-size panel base that groups a snapshot's objects by class, either as a class list or as
 * a class tree with packages. A constructor flag picks the view identifier and export title, and
 * it must agree with the subclass's usesBiggestFinder answer. Sizes come from the class details
 * calculator of the set's snapshot. Each object is grouped under its class node, and expanding a
 * class asks the dominator tree for that class's nodes.
 */
package com.alvero.heap.dominators;

import com.alvero.heap.model.CacheableKey;
import com.alvero.heap.model.ClassLoaderNode;
import com.alvero.heap.model.ClassName;
import com.alvero.heap.model.FileKey;
import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.MemoryPackage;
import com.alvero.heap.model.SnapshotObject;
import com.alvero.ui.HelpHint;
import com.alvero.ui.HelpTopics;
import com.alvero.export.ExportName;
import com.alvero.n.r.retention.RetainedQueue;
import com.alvero.util.Asserts;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;

public abstract class ClassDistribution extends AbstractRetainedSizePanel<CacheableKey> {
  public ClassLoaderNode classFilter;
  public FileKey stats;
  public static final String classLabel = "Class";

  /**
   * A true flag gives "class-tree" and "Objects by class and package"; false gives "class-list"
   * and "Objects by class".
   */
  public ClassDistribution(HeapSnapshot snapshot, SnapshotObject objectSet, boolean finder) {
    super(classLabel, snapshot, objectSet, finder ? "class-tree" : "class-list",
        finder ? new ExportName("Objects by class and package")
               : new ExportName("Objects by class"));

    // If the flag differs from usesBiggestFinder, the assertion fails, so each subclass must
    // always pass the same flag.
    if (finder != usesBiggestFinder()) Asserts.fail();
  }

  @Override
  public RetainedQueue<CacheableKey> createSizeCalculator(SnapshotObject objectSet) {
    // The snapshot is taken from the given set, not from the snapshot field.
    return objectSet.getSnapshot().getClassDetails(objectSet);
  }

  @Override
  public void addColumns(ArrayList columns) {
  }

  @Override
  protected HelpHint createHint() {
    if (usesBiggestFinder())
      return new HelpHint(HelpTopics.classTree, "Class tree: memory distribution among instances of different classes");

    return new HelpHint(HelpTopics.classList, "Class list: memory distribution among instances of different classes");
  }

  @Override
  protected @NotNull ClassName groupAt(int objectId) {
    return snapshot.getClassOfObject(objectId).getNode();
  }

  @Override
  protected abstract boolean usesBiggestFinder();

  /*
   * Returns the name of a CacheableKey if it represents a class. Otherwise null
   */
  @Override
  protected String groupName(CacheableKey actor) {
    // Packages and any other keys give null, so only class rows have a name.
    if (actor instanceof ClassName)
      return ((ClassName) actor).getName().getRawName();

    return null;
  }

  @Override
  protected final CacheableKey[] expandGroup(@NotNull CacheableKey parent) {
    // Only class keys may be expanded; any other key fails the assertion before the cast.
    if (!(parent instanceof ClassName))
      Asserts.fail();

    return objects.getDominatorTree().getNodesFor((ClassName) parent);
  }

  @Override
  public String groupDescription(CacheableKey item) {
    // Any key that is not a package is cast to a class.
    if (item instanceof MemoryPackage)
      return "Instances from '" + ((MemoryPackage) item).getDisplayName() + "'";
    else {
      ClassName cls = (ClassName) item;
      return "Instances of '" + cls.getName().getDisplayName() + "'";
    }
  }

  @Override
  public String groupTooltip(CacheableKey item) {
    if (item instanceof MemoryPackage)
      return "Instances from '" + ((MemoryPackage) item).getDisplayName() + "'";
    else {
      ClassName cls = (ClassName) item;
      return "Instances of class '" + cls.getName().getRawName() + "'";
    }
  }
}
