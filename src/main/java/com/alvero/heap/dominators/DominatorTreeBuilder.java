/*
 * Builds the child nodes of one merged-paths node. getClusters places each object in a cluster
 * according to its dominator, one more level up than the parent's depth. It then writes the
 * objects back into the parent's own range of the shared array, grouped by cluster, and creates
 * one DominatorNode per cluster at depth + 1 with its retained size. The parent's range keeps its
 * bounds and only changes order. Calling getClusters again on the same parent re-sorts that range
 * in place.
 */
package com.alvero.heap.dominators;

import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.Reachability;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Splits a merged-paths node into clusters one dominator level up. It reorders the node's range
 * of objectIds so that each cluster gets a contiguous sub-range: regular clusters first, then the
 * group of static clusters, then the special kinds.
 */
final class DominatorTreeBuilder {
  /**
   * Cluster of the root node, which spans all target objects.
   */
  static final Cluster ALL = new Cluster(Cluster.Kind.ALL, null, false);

  private final int[] objectIds;
  private final HeapSnapshot snapshot;
  private final DominatorNode parent;

  DominatorTreeBuilder(int[] objectIds, HeapSnapshot snapshot, DominatorNode parent) {
    this.objectIds = objectIds;
    this.snapshot = snapshot;
    this.parent = parent;
  }

  DominatorNode[] getClusters() {
    // LinkedHashMaps keep clusters in the order their first object was seen, and that order
    // becomes the order of the child nodes.
    Map<Cluster, ArrayList<Integer>> regular = new LinkedHashMap<>();
    Map<Cluster, ArrayList<Integer>> statics = new LinkedHashMap<>();
    Map<Cluster, ArrayList<Integer>> special = new LinkedHashMap<>();
    // Roots are looked up by binary search in specialKind, so this array must be sorted.
    int[] sortedRoots = snapshot.getSortedRoots();
    for (int i = parent.start; i < parent.end; i++) {
      int objectId = objectIds[i];
      int level = objectId;
      // Climbs depth - 1 dominator steps from the object, stopping early at 0. For example, at
      // depth 1 level stays the object itself, so it is grouped by its immediate dominator.
      for (int j = 0; j < parent.depth - 1 && level != 0; j++) {
        level = snapshot.getDominatorId(level);
      }
      // A 0 here means no dominator. Either the climb ran out or level has no dominator of its
      // own.
      int dominator = level == 0 ? 0 : snapshot.getDominatorId(level);
      Cluster cluster;
      Map<Cluster, ArrayList<Integer>> target;
      if (dominator != 0) {
        boolean isStatic = snapshot.isClassObject(dominator);
        // When the dominator is a class object, the cluster is keyed by the class it represents,
        // not by the class of the object (java.lang.Class).
        cluster = new Cluster(Cluster.Kind.REGULAR, isStatic ? snapshot.getClass(dominator) : snapshot.getClassOfObject(dominator), isStatic);
        target = isStatic ? statics : regular;
      } else {
        cluster = new Cluster(specialKind(level, sortedRoots), null, false);
        target = special;
      }
      target.computeIfAbsent(cluster, k -> new ArrayList<>()).add(objectId);
    }

    // All static clusters merge into one STATIC_GROUP entry placed after the regular clusters. The
    // individual clusters are kept in staticChildren.
    if (!statics.isEmpty()) {
      Cluster group = new Cluster(Cluster.Kind.STATIC_GROUP, null, false);
      group.staticChildren = statics.keySet().toArray(new Cluster[0]);
      ArrayList<Integer> all = new ArrayList<>();
      statics.values().forEach(all::addAll);
      regular.put(group, all);
    }
    // Special kinds go last, after regular and static clusters.
    regular.putAll(special);

    DominatorNode[] result = new DominatorNode[regular.size()];
    int start = parent.start;
    int index = 0;
    for (Map.Entry<Cluster, ArrayList<Integer>> entry : regular.entrySet()) {
      ArrayList<Integer> ids = entry.getValue();
      for (int k = 0; k < ids.size(); k++) {
        // The lists together hold exactly the parent's objects, so the writes fill [parent.start,
        // parent.end) with no gaps or overflow.
        objectIds[start + k] = ids.get(k);
      }
      DominatorNode node = new DominatorNode(snapshot, objectIds, entry.getKey(), start, start + ids.size(), parent.depth + 1);
      // The retained size is computed from a copy of just this node's sub-range.
      node.retainedSize = snapshot.getDominatorComputer().getRetainedSize(Arrays.copyOfRange(objectIds, node.start, node.end));
      result[index++] = node;
      start = node.end;
    }
    return result;
  }

  /**
   * Kind of an object without a dominator: a GC root, an object pending finalization or
   * unreachable, and otherwise one retained from several objects at once.
   */
  private Cluster.Kind specialKind(int objectId, int[] sortedRoots) {
    // An objectId of 0 means the dominator chain ended during the climb, and this is treated as
    // roots as well.
    if (objectId == 0 || Arrays.binarySearch(sortedRoots, objectId) >= 0) {
      return Cluster.Kind.ROOTS;
    }
    Reachability reachability = snapshot.getRootType(objectId);
    if (reachability == Reachability.UNREACHABLE) {
      return Cluster.Kind.UNREACHABLE;
    }
    if (reachability == Reachability.FINALIZER) {
      return Cluster.Kind.FINALIZER;
    }
    // Anything that is neither a root nor unreachable nor pending finalization counts as MULTIPLE.
    return Cluster.Kind.MULTIPLE;
  }
}
