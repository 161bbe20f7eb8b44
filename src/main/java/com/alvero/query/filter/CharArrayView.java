/*
 * Every method reads data at call time, so one instance can be reused by assigning a new array.
 * subSequence and toString copy the chars into new Strings.
 */
package com.alvero.query.filter;

/**
 * A char array seen as a CharSequence, so that a pattern can search it without a copy. The array
 * is swapped in through data.
 */
final class CharArrayView implements CharSequence {
    char[] data;

    @Override
    public int length() {
        return data.length;
    }

    @Override
    public char charAt(int index) {
        return data[index];
    }

    @Override
    public CharSequence subSequence(int start, int end) {
        return new String(data, start, end - start);
    }

    @Override
    public String toString() {
        return new String(data);
    }
}
