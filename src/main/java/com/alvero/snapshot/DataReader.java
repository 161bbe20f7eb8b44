/*
 * Reading operations for sizes, strings, offsets and counts, taken in sequence.
 */
package com.alvero.snapshot;

public interface DataReader {
    int getBlockSize();

    String readString();

    String readNonNullString();

    long getOffset();

    int readCount();
}
