/*
 * Subclass of Trove's TByteArrayList that holds primitive bytes without boxing.
 */
package com.alvero.util.collections;

import gnu.trove.list.array.TByteArrayList;

/** A growable list of bytes. */
public class ByteList extends TByteArrayList {
  public ByteList() {
    super();
  }
}
