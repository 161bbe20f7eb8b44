/*
 * Declares five package-private abstract methods, writeTo and one write method per record form,
 * alongside nine public mutable fields with no behaviour of their own.
 */
package com.alvero.heap.writer;

abstract class RecordWriter {

  abstract void writeTo(HeapRecorder writer, int sizeMax);

  abstract void writePlain(long totalSize, long length, int tag, long offset);

  abstract void writeInstance(long totalSize, long length, int tag, long offset);

  abstract void writeRef(long extraData, long tag, long offset);

  abstract void writeArray(long totalSize, long length, int tag, long offset);

  public long length;
  public long address;
  public long timestamp;
  public long extraData;
  public int kind;
  public int flags;
  public long offset;
  public int tag;
  public long count;
}
