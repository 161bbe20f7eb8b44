/*
 * List model backed by an ArrayList. It supports bulk append and clear, and fires one event for
 * each operation so the JList updates once.
 */
package com.alvero.classlookup;

import java.util.ArrayList;
import java.util.Collections;

import javax.swing.AbstractListModel;

public class ResultListModel<E> extends AbstractListModel<E>
{
  private final ArrayList<E> items = new ArrayList<>();

  @Override
  public int getSize()
  {
    return items.size();
  }

  @Override
  public E getElementAt(int index)
  {
    return items.get(index);
  }

  public int indexOfItem(E item)
  {
    return items.indexOf(item);
  }

  public void addItems(final E[] newItems)
  {
    if (newItems == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");
    // An empty array returns early, because firing an interval from size to size - 1 would
    // describe no rows.
    if (newItems.length == 0)
      return;

    final int firstNewIndex = items.size();
    Collections.addAll(items, newItems);
    final int newSize = newItems.length;
    // For example, appending 3 items to an empty model fires an added interval from 0 to 2.
    fireIntervalAdded(this, firstNewIndex, firstNewIndex + newSize - 1);
  }

  public void clearItems()
  {
    final int size = items.size();
    // An empty model fires nothing, which avoids the invalid interval 0 to -1.
    if (size == 0)
      return;
    items.clear();
    fireIntervalRemoved(this, 0, size - 1);
  }
}
