/*
 * Row subtype with a shared zero-length array constant.
 */
package com.alvero.calltree;

public interface RowNode extends Row
{
  public static final RowNode[] EMPTY = new RowNode[0];
}
