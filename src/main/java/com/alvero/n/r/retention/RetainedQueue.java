/*
 * Sums, per key derived from each object of a snapshot set, the retained sizes of the objects
 * mapped to it, and queues the keys hit more than once in descending order of that sum. Subclasses
 * choose an object's key (nodeAt) and the extra keys it also counts toward (successors).
 * releaseNext later takes one queued key, releases the objects behind it from the graph and
 * replaces its counter with their measured retained size.
 */
package com.alvero.n.r.retention;


import com.alvero.util.collections.LongList;
import com.alvero.snapshot.BitIterator;
import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.SnapshotObject;
import com.alvero.util.ArrayUtil;
import com.alvero.util.Asserts;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;

public abstract class RetainedQueue<G extends RetainedNode> {
  /**
   * Indexed by nodeIndex: 0 unseen, positive for one hit or a measured size after release,
   * negative for the negated sum of several hits.
   */
  private final LongList counters;
  private final LinkedList<G> pending;
  /**
   * Keys first reached as successors that ended up queued; pendingCount(false) subtracts them and
   * pollNext removes a root key from here when it takes it.
   */
  private final HashSet<G> excluded;
  private final SnapshotObject snapshot;
  public final HeapSnapshot graph;

  public RetainedQueue(SnapshotObject snapshot) {
    if (snapshot == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    counters = new LongList();
    graph = snapshot.getSnapshot();
    this.snapshot = snapshot;
    excluded = new HashSet<>();
    ArrayList<G> keys = new ArrayList<>();
    BitIterator iterator = snapshot.iterator();
    while (iterator.advance()) {
      int nodeId = iterator.getCurrent();
      G node = nodeAt(nodeId);
      long retainedSize = graph.getRetainedSize(nodeId);
      if (accumulate(node, retainedSize)) {
        keys.add(node);
      }
      for (G successor : successors(node, this.snapshot)) {
        if (accumulate(successor, retainedSize)) {
          excluded.add(successor);
          keys.add(successor);
        }
      }
    }
    // Only keys reached more than once (non-positive counter) are queued, ordered by their combined size
    BoundedTopList<G> entries = new BoundedTopList<>(counters.size());
    // Capacity counters.size() is at least the number of distinct keys, so nothing is trimmed; a
    // key hit with sizes 10 then 5 has counter -15 and is offered with weight 15.
    for (G key : keys) {
      long retained = retainedSize(key);
      if (retained <= 0) {
        entries.offer(key, -retained);
      } else {
        excluded.remove(key);
      }
    }
    pending = new LinkedList<>();
    for (G entry : entries) {
      pending.add(entry);
    }
  }
  
  /**
   * Both abstract methods are called from this constructor, before any subclass constructor body
   * runs.
   */
  protected abstract G nodeAt(int nodeId);

  protected abstract G[] successors(G node, SnapshotObject snapshot);
  
  // The first hit stores a positive size; later hits turn the counter into a negative running sum
  private boolean accumulate(G node, long retained) {
    int nodeId = node.nodeIndex(graph);
    while (nodeId >= counters.size()) {
      counters.add(0L);
    }
    long value = counters.get(nodeId);
    if (value == 0) {
      recordRetained(retained, nodeId);
      return true;
    }
    if (value > 0) {
      counters.set(nodeId, -value - retained);
    } else {
      counters.set(nodeId, counters.get(nodeId) - retained);
    }
    return false;
  }

  /**
   * Scans pending heaviest first for a key in requested, or any key when requested is null;
   * without noReason, root keys are passed over. Returns null if nothing matches.
   */
  private G pollNext(boolean noReason, HashSet<G> requested) {
    Iterator<G> iterator = pending.iterator();
    while (iterator.hasNext()) {
      G key = iterator.next();
      if (requested == null || requested.contains(key)) {
        boolean rootKey = key.isRoot();
        if (!noReason && rootKey) {
          continue;
        }
        iterator.remove();
        if (rootKey) {
          excluded.remove(key);
        }
        return key;
      }
    }
    return null;
  }
  
  /**
   * requested must be non-null; an empty set means any key. Only the choice of key holds the lock;
   * building, measuring and releasing the object set run outside it.
   */
  public void releaseNext(boolean noReason, HashSet<G> requested) {
    G key;
    synchronized (this) {
      if (pendingCount(noReason) == 0) {
        return;
      }
      key = null;
      if (!requested.isEmpty()) {
        key = pollNext(noReason, requested);
      }
      if (key == null) {
        key = pollNext(noReason, null);
      }
      if (key == null) {
        Asserts.fail();
      }
    }
    SnapshotObject released = graph.newObjectSet();
    BitIterator iterator = snapshot.iterator();
    while (iterator.advance()) {
      int nodeId = iterator.getCurrent();
      
      G node = nodeAt(nodeId);
      // With noReason, objects whose successors include the key are released too, not only those
      // mapped to it.
      if (node.equals(key) || noReason && ArrayUtil.contains(successors(node, snapshot), key)) {
        released.set(nodeId);
      }
    }
    if (released.isEmpty()) {
      Asserts.fail();
    }
    long retained = graph.getDominatorComputer().getRetainedSize(released);
    graph.releaseSet(released);
    synchronized (this) {
      recordRetained(retained, key.nodeIndex(graph));
    }
  }

  /**
   * Overwrites a zero or negative counter with a positive size; a non-positive size or an already
   * positive counter goes to Asserts.fail. A released key was queued with a negative counter, so
   * it passes.
   */
  private void recordRetained(long retainedSize, int nodeIndex) {
    if (retainedSize <= 0) {
      Asserts.fail();
    }
    if (counters.get(nodeIndex) > 0) {
      Asserts.fail();
    }
    counters.set(nodeIndex, retainedSize);
  }

  public int pendingCount(boolean noReason) {
    if (noReason) {
      return pending.size();
    }
    return pending.size() - excluded.size();
  }

  /**
   * Returns the raw counter, or 0 for an index past the list; a negative value marks a queued key
   * not yet released.
   */
  public synchronized long retainedSize(G node) {
    if (node == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    int nodeId = node.nodeIndex(graph);
    if (nodeId >= counters.size()) {
      return 0L;
    }
    return counters.get(nodeId);
  }
}
