package com.alvero.snapshot;

/**
 * Nothing here ties size or capacity to the array length.
 */
public class IndexBuffer {
  public int[] indices;
  public int capacity;
  public int size;
}
