/*
 * An output offset paired with the int that HprofConverter later writes there.
 */
package com.alvero.heap.writer;

final class Fixup {
    final long offset;
    final int value;

    Fixup(long offset2, int value2) {
        this.offset = offset2;
        this.value = value2;
    }
}
