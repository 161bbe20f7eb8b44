/*
 * Keeps first, last and size, and relinks elements through their own previous and next fields, so
 * adding at the end, inserting and removing at the end take constant time while get walks from the
 * head. The iterator follows next fields as it goes and raises no ConcurrentModificationException,
 * so changes made during iteration show up or are skipped depending on where they land.
 */
package com.alvero.util.collections;

import java.util.AbstractList;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * A doubly linked list of LinkedNode elements, linked through the elements themselves, so an
 * element can be in one NodeList at a time. Used for short ranked lists where elements are inserted
 * before a found element. As a List it is a live, read-only view of the elements.
 */
public class NodeList<T extends LinkedNode> extends AbstractList<T> {
  private LinkedNode first;
  private LinkedNode last;
  private int size;

  @Override
  public int size() {
    return size;
  }

  /** The element at the index, found by walking the links from the first one. */
  @Override
  @SuppressWarnings("unchecked")
  public T get(int index) {
    if (index < 0 || index >= size) throw new IndexOutOfBoundsException(index);
    LinkedNode node = first;
    // Takes index steps, so get(3) follows next three times from first, and looping over indexes
    // with get costs quadratic time.
    for (int i = 0; i < index; i++) node = node.next;
    return (T) node;
  }

  @SuppressWarnings("unchecked")
  public T last() {
    if (last == null) throw new NoSuchElementException();
    return (T) last;
  }

  public void addLast(T node) {
    // The node's old links are overwritten rather than unlinked, so it must not still be in
    // another list.
    node.previous = last;
    node.next = null;
    if (last == null) first = node; else last.next = node;
    last = node;
    size++;
  }

  /** Links the new node in just before the existing one, which must be in this list. */
  public void insertBefore(T existing, T node) {
    node.next = existing;
    node.previous = existing.previous;
    // When existing is the head, the new node becomes first; last never changes because the node
    // always lands before existing.
    if (existing.previous == null) first = node; else existing.previous.next = node;
    existing.previous = node;
    size++;
  }

  @SuppressWarnings("unchecked")
  public T removeLast() {
    LinkedNode node = last;
    if (node == null) throw new NoSuchElementException();
    last = node.previous;
    // Removing the only element empties both ends; the removed node's next is already null because
    // it was last.
    if (last == null) first = null; else last.next = null;
    node.previous = null;
    size--;
    return (T) node;
  }

  @Override
  public Iterator<T> iterator() {
    return new Iterator<T>() {
      private LinkedNode current = first;

      @Override
      public boolean hasNext() {
        return current != null;
      }

      @Override
      @SuppressWarnings("unchecked")
      public T next() {
        if (current == null) throw new NoSuchElementException();
        LinkedNode node = current;
        current = node.next;
        return (T) node;
      }
    };
  }
}
