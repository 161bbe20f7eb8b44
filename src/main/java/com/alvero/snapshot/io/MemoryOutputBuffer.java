/*
 * OutputBuffer that keeps all output in memory: flush copies the staged bytes into a ByteList.
 * finish flushes and trims the list. getData returns that list itself, so bytes still staged are
 * missing from it until flush or finish.
 */
package com.alvero.snapshot.io;

import com.alvero.util.collections.ByteList;


public final class MemoryOutputBuffer extends OutputBuffer {
  private final ByteList data;

  public MemoryOutputBuffer() {
    super();
    this.data = new ByteList();
    return;
  }

  public void flush() {
    int i = 0;
    while(i < this.count) {
      this.data.add(this.buffer[i]);
      ++i;
    }

    this.count = 0;
    return;
  }
  
  /**
   * Call before reading getData so that the last staged bytes are included.
   */
  public void finish() {
	  flush();
	  data.trimToSize();
  }

  public ByteList getData() {
    return this.data;
  }

  /**
   * Drops the written bytes, so the next writes start an empty buffer.
   */
  public void release() {
    this.count = 0;
    this.data.clear();
  }

}
