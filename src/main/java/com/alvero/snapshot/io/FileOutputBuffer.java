/*
 * OutputBuffer whose flush writes the staged bytes to a RandomAccessFile at its current position.
 * The constructor either moves to the end of the file to append or truncates it to empty. close
 * flushes through the superclass, then closes the file.
 */
package com.alvero.snapshot.io;

import java.io.IOException;
import java.io.RandomAccessFile;

public final class FileOutputBuffer extends OutputBuffer {
  private final RandomAccessFile file;

  public FileOutputBuffer(RandomAccessFile file, boolean doAppend) throws IOException {
    super();
    this.file = file;
    if(doAppend) {
      this.file.seek(file.length());
    }
    else {
      // Truncating also moves the file pointer back to 0, so writing starts at the beginning.
      file.setLength(0);
    }

    return;
  }

  public void flush() throws IOException {
    this.file.write(this.buffer, 0, this.count);
    this.count = 0;
    return;
  }

  public void close() throws IOException {
    super.close();
    this.file.close();
    return;
  }

}
