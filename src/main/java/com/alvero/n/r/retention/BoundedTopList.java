/*
 * Keeps at most capacity items in a linked list ordered by descending weight, and yields them
 * heaviest first through EntryIterator, which reads the package-visible entries list.
 */
package com.alvero.n.r.retention;


import com.alvero.util.collections.NodeList;
import java.util.Iterator;

public final class BoundedTopList<E> implements Iterable<E> {
  final NodeList<RankedItem<E>> entries;
  private final int capacity;

  public BoundedTopList(int capacity) {
    entries = new NodeList<>();
    this.capacity = capacity;
  }

  /**
   * Inserts before the first lighter entry, so equal weights stay in arrival order, then drops the
   * tail on overflow; with capacity 2 and weights [9,4], offering 6 gives [9,6].
   */
  public void offer(E item, long weight) {
    if (entries.size() == capacity && weight < entries.last().weight) {
      return;
    }
    boolean marker = false;
    for (Iterator itemIterator = entries.iterator(); itemIterator.hasNext(); ) {
      RankedItem<E> temp = (RankedItem<E>) itemIterator.next();
      if (weight > temp.weight) {
        entries.insertBefore(temp, new RankedItem(item, weight));
        marker = true;
        break;
      }
    }
    if (!marker) {
      entries.addLast(new RankedItem(item, weight));
    }
    if (entries.size() == capacity + 1) {
      entries.removeLast();
    }
  }

  public int size() {
    return entries.size();
  }

  @Override
  public Iterator<E> iterator() {
    return new EntryIterator(this);
  }
}
