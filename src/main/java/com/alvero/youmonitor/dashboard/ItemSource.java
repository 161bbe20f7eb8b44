/*
 * Abstract source of profile nodes: every item, or the items for a given one.
 */
package com.alvero.youmonitor.dashboard;

public abstract class ItemSource<T extends ProfileNode> {
  public abstract T[] getItemsFor(T item);

  public abstract T[] getItems();
}
