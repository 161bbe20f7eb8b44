/*
 * Walks the set bits of a BitSetMarker in ascending order, word by word, over the whole marker or
 * over a range aligned to 32-bit words. Callers loop on advance() and read getCurrent() after each
 * true result; the iterator keeps its position between calls.
 */
package com.alvero.snapshot;

public final class BitIterator {
  private final BitSetMarker marker;
  private final int expectedVersion;

  private final int endWord;
  private int bitOffset;
  private int wordIndex;
  private int currentWord, current;

  public BitIterator(final BitSetMarker markers) {
    this(markers, BitSetMarker.FIRST_INDEX, markers.getCapacity());
  }

  public BitIterator(final BitSetMarker markers, final int firstBitIndex, final int lastBitIndex) {
    if (markers == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    final int capacity = markers.getCapacity();
    // Each bound must be FIRST_INDEX or capacity, or a multiple of 32, so the scan starts and
    // stops on whole words.
    if (firstBitIndex < BitSetMarker.FIRST_INDEX || firstBitIndex > lastBitIndex || lastBitIndex > capacity || firstBitIndex != BitSetMarker.FIRST_INDEX && firstBitIndex % 32 != 0 || lastBitIndex != capacity && lastBitIndex % 32 != 0) {
      throw new IllegalArgumentException("bad indices: start=" + firstBitIndex + " end=" + lastBitIndex + " capacity=" + capacity);
    }
    this.marker = markers;
    this.expectedVersion = markers.version;
    // Offset 32 and a word index one before the first word make the first advance() load the first
    // word: first index 32 gives word 1, and FIRST_INDEX gives word 0.
    bitOffset = 32;
    wordIndex = firstBitIndex / 32 - 1;
    // For the full range this is words.length, which covers a partial last word; capacity 40 gives
    // 2.
    endWord = lastBitIndex == capacity ? markers.words.length : lastBitIndex / 32;
    reset();
  }

  public final boolean advance() {
    int ii = bitOffset, iii = wordIndex;
    int k = currentWord;
    while (true) {
      if (ii == 32) {
        loop:
        do {
          // After exhaustion the state is left so that every further call also returns false.
          if (++iii == endWord) {
            bitOffset = ii;
            wordIndex = iii - 1;
            currentWord = 0;
            reset();
            return false;
          }
          k = marker.words[iii];
          if (k != 0) {
            break loop;
          }
        } while (true);
        ii = 0;
      }
      do {
        if ((k & (1 << ii)) != 0) {
          // Word 2, bit 3 yields 2*32+3 = 67.
          current = (iii << 5) + ii;
          bitOffset = ii + 1;
          wordIndex = iii;
          currentWord = k;
          return true;
        }
      } while (++ii != 32);
    }
  }

  private void reset() {
    current = Integer.MIN_VALUE;
  }

  public final int getCurrent() {
    return current;
  }
}
