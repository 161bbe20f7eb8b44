/*
 * Scans heap objects for references to one target object. Each referring slot is recorded as an
 * IndexPair of object and slot index, and scanning stops at the configured caps.
 */
package com.alvero.explorer.outgoing;

import com.alvero.heap.model.IndexPair;
import com.alvero.snapshot.RangeProcessor;
import com.alvero.util.PortHolder;
import com.alvero.util.Result;

import java.util.ArrayList;

class PathSearch extends RangeProcessor {
  final int targetId;
  final ArrayList results;
  final PortHolder visited;
  final Result limitReached;
  final Result moreInSet;
  final PathsTableModel owner;

  PathSearch(PathsTableModel owner, int targetId, ArrayList results, PortHolder visited, Result limitReached, Result moreInSet) {
    this.owner = owner;
    this.targetId = targetId;
    this.results = results;
    this.visited = visited;
    this.limitReached = limitReached;
    this.moreInSet = moreInSet;
  }

  @Override
  protected boolean processIndex(int objectId) {
    // count is per referring object, while visited is shared across calls. Because visited counts
    // referring objects rather than slots, with the default limit of 500 the 501st referrer sets
    // limitReached.
    long count = 0L;
    boolean isArray = owner.owner.heap.isArrayObject(objectId);
    int refCount = owner.owner.heap.getRefCount(objectId);
    int i = 0;

    for (;;) {
      if (i >= refCount) break;
      if (owner.owner.heap.getReference(objectId, i) == targetId) {
        synchronized (results) {
          if (count == 0L) {
            visited.increment();
            if (visited.get() > PathsExplorer.REFERRER_LIMIT) {
              limitReached.set(true);
              return false;
            }
          }

          ++count;
          // For arrays only the first 20 matching slots (by default) are kept. The 21st match sets
          // moreInSet and returns true without being added.
          if (isArray && count > PathsExplorer.getArrayElementLimit()) {
            moreInSet.set(true);
            return true;
          }

          results.add(new IndexPair(objectId, i));
        }
      }

      i += 1;
    }

    return true;
  }
}
