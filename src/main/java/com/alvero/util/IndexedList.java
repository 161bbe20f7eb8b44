/*
 * Stores values in an ArrayList padded with nulls, so a write at any index first grows the list to
 * reach it. Null marks an empty slot, so a null value cannot be told apart from a gap. Reads past
 * the end return null, but negative indexes throw UnexpectedValueException on both read and write.
 * The iterator skips gaps and hands out each slot's index and value together.
 */
package com.alvero.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * A growable list indexed by int, with empty (null) slots. size() is one past the highest slot
 * that was set or reserved. Iteration visits only the non-null slots, in index order, as entries
 * whose size() is the slot index and whose take() is the value.
 */
public class IndexedList<T> implements Iterable<CountedSource<T>> {
    private final ArrayList<T> items = new ArrayList<>();

    /**
     * Null for an empty slot or an index at or beyond size().
     */
    public T get(int index) {
        if (index < 0) {
            throw new UnexpectedValueException(index);
        }
        // Indexes past the end count as empty rather than raising IndexOutOfBoundsException.
        return index < items.size() ? items.get(index) : null;
    }

    public T getRequired(int index) {
        T value = get(index);
        if (value == null) {
            throw new IllegalStateException("no value at index " + index);
        }
        return value;
    }

    public void set(int index, T value) {
        // reserve must run first, because ArrayList.set throws for an index the list does not
        // reach yet.
        reserve(index);
        items.set(index, value);
    }

    /**
     * Makes index a valid slot, leaving it empty if it was not set.
     */
    public void reserve(int index) {
        if (index < 0) {
            throw new UnexpectedValueException(index);
        }
        // Pads one null at a time; with size 2, reserve(4) adds slots 2, 3 and 4, giving size 5.
        while (items.size() <= index) {
            items.add(null);
        }
    }

    public int size() {
        return items.size();
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    public void clear() {
        items.clear();
    }

    @Override
    public Iterator<CountedSource<T>> iterator() {
        return new Iterator<CountedSource<T>>() {
            // Starts at the first non-null slot; for slots [null, a, null, b] the entries come out
            // as (1, a) and then (3, b).
            private int next = advance(0);

            private int advance(int from) {
                while (from < items.size() && items.get(from) == null) {
                    from++;
                }
                return from;
            }

            @Override
            public boolean hasNext() {
                return next < items.size();
            }

            @Override
            public CountedSource<T> next() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                // Index and value are captured here, so the entry keeps them even if the slot is
                // set again later.
                int index = next;
                T value = items.get(index);
                next = advance(index + 1);
                return new CountedSource<T>() {
                    @Override
                    public int size() {
                        return index;
                    }

                    @Override
                    public T take() {
                        return value;
                    }
                };
            }
        };
    }
}
