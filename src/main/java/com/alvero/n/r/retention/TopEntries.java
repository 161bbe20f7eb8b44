/*
 * Keeps up to capacity (node id, retained size) entries in a linked list sorted by descending
 * size, and merges several such lists into one bounded list.
 */
package com.alvero.n.r.retention;


import com.alvero.util.collections.NodeList;
import java.util.Iterator;
import java.util.List;

public final class TopEntries {
  private final NodeList<TopEntry> entries;
  private final int capacity;
  
  public TopEntries(int capacity) {
    entries = new NodeList<>();
    this.capacity = capacity;
  }
  
  /**
   * Stops reading a part at its first rejected entry: each part is sorted descending and the
   * merged list's smallest entry never drops once full, so the rest of that part would be rejected
   * too.
   */
  public static TopEntries merge(int capacity, List<TopEntries> parts) {
    if (parts == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    TopEntries entries = new TopEntries(capacity);
    Iterator<TopEntries> iterator = parts.iterator();
    while (iterator.hasNext()) {
      TopEntries listEntries = iterator.next();
      Iterator<TopEntry> listEntryIterator = listEntries.entries.iterator();
      while (listEntryIterator.hasNext()) {
        TopEntry listEntry = listEntryIterator.next();
        if (!entries.add(listEntry.nodeId, listEntry.retainedSize)) {
          break;
        }
      }
    }
    if (entries == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return entries;
  }

  /**
   * Returns false when full and retained is not above the smallest entry; e.g. capacity 2 holding
   * [9,4]: adding 6 gives [9,6] and true, a second 6 returns false. Equal sizes go after earlier
   * ones.
   */
  public boolean add(int nodeId, long retained) {
    if (entries.size() == capacity && retained <= entries.last().retainedSize) {
      return false;
    }
    boolean marker = false;
    for (Iterator<TopEntry> entryIterator = entries.iterator(); entryIterator.hasNext(); ) {
      TopEntry entry = entryIterator.next();
      if (retained > entry.retainedSize) {
        entries.insertBefore(entry, new TopEntry(nodeId, retained));
        marker = true;
        break;
      }
    }
    if (!marker) {
      entries.addLast(new TopEntry(nodeId, retained));
    }
    if (entries.size() == capacity+1) {
      entries.removeLast();
    }
    return true;
  }
  
  public List<TopEntry> getEntries() {
    NodeList<TopEntry> list = entries;
    if (list == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return list;
  }
}
