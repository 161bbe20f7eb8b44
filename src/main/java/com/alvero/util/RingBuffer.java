/*
 * Stores row r in slot r % items.length, so rows keep their absolute numbers while the array wraps
 * around. start and end bound the held rows, and end - start never exceeds the array length. The
 * array starts at 16 slots and doubles when full; grow moves each row to its slot under the new
 * length. Dropped rows have their slots set to null so they can be collected.
 */
package com.alvero.util;

/**
 * Holds the rows from getStart() up to getEnd(), exclusive, under their absolute row numbers. With
 * a limit, adding past it drops the oldest rows. Rows outside the held range read as null.
 */
public final class RingBuffer<T> {
    private final int limit;
    private Object[] items = new Object[16];
    private int start;
    private int end;

    public RingBuffer() {
        this(0);
    }

    /**
     * A limit of 0 or below means no limit.
     */
    public RingBuffer(int limit) {
        this.limit = limit;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    public boolean isEmpty() {
        return start == end;
    }

    @SuppressWarnings("unchecked")
    public T get(int row) {
        if (row < start || row >= end) {
            return null;
        }
        // Held rows always land in distinct slots: with length 16, rows 14 to 17 use slots 14, 15,
        // 0 and 1.
        return (T) items[row % items.length];
    }

    public T getRequired(int row) {
        T value = get(row);
        if (value == null) {
            throw new IllegalStateException("no row " + row + " in [" + start + ";" + end + ")");
        }
        return value;
    }

    /**
     * Positions the next add at row. Held rows from row on are dropped; a row before the held range
     * empties the buffer, and a row past its end leaves empty rows in between.
     */
    public void moveTo(int row) {
        if (row < 0) {
            throw new UnexpectedValueException(row);
        }
        if (isEmpty() || row < start) {
            clearItems();
            start = row;
            end = row;
            return;
        }
        while (end > row) {
            end--;
            items[end % items.length] = null;
        }
        // Pads with null rows, so get returns null for them, and with a limit the padding can push
        // older rows out.
        while (end < row) {
            add(null);
        }
    }

    public void add(T value) {
        if (end - start == items.length) {
            grow();
        }
        items[end % items.length] = value;
        end++;
        // With limit 3 and rows 0 to 2 held, adding row 3 gives end 4 and moves start to 1.
        if (limit > 0 && end - start > limit) {
            setStart(end - limit);
        }
    }

    /**
     * Drops the rows before row. A row at or past the end empties the buffer there.
     */
    public void setStart(int row) {
        if (row >= end) {
            clearItems();
            start = row;
            end = row;
            return;
        }
        while (start < row) {
            items[start % items.length] = null;
            start++;
        }
    }

    private void clearItems() {
        for (int i = start; i < end; i++) {
            items[i % items.length] = null;
        }
    }

    private void grow() {
        Object[] next = new Object[items.length * 2];
        for (int i = start; i < end; i++) {
            // Each row keeps its number, so rows 14 to 17 move into slots 14 to 17 of the 32-slot
            // array.
            next[i % next.length] = items[i % items.length];
        }
        items = next;
    }
}
