/*
 * Package-private link fields let NodeList splice elements without wrapper objects.
 */
package com.alvero.util.collections;

/** An element of a NodeList, which keeps its links in the element itself. */
public abstract class LinkedNode {
  LinkedNode previous;
  LinkedNode next;
}
