/*
 * Visitor over ArrayStatsProvider's dominator-to-objects map that turns each entry into a
 * DictionaryGroup, named after the class the snapshot gives for the key, and stores it in the
 * owner's nodes array.
 */
package com.alvero.inspections;

import com.alvero.util.collections.IntArrayValue;
import com.alvero.util.collections.IntObjectVisitor;
import com.alvero.heap.model.HeapSnapshot;

class ElementCollector implements IntObjectVisitor {
  int index;
  final HeapSnapshot snapshot;
  final ArrayStatsProvider owner;

  ElementCollector(ArrayStatsProvider owner, HeapSnapshot url) {
    this.owner = owner;
    this.snapshot = url;
  }

  public boolean addNode(int node, IntArrayValue values) {
    int[] listRank = values.toArray();
    // index advances once per entry, so nodes needs exactly as many slots as the map has entries.
    owner.nodes[index++] = new DictionaryGroup(snapshot.getClass(node).getNode().getName(), listRank);
    return true;
  }

  @Override
  public boolean execute(int node, Object values) {
    return addNode(node, (IntArrayValue) values);
  }
}
