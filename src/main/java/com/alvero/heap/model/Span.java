/*
 * Holds start and end as nullable Long bounds plus an inclusive flag; nothing checks the values.
 */
package com.alvero.heap.model;

public class Span {
    public final Long start;
    public final Long end;
    public final boolean inclusive;

    public Span(Long start, Long end, boolean inclusive) {
        this.start = start;
        this.end = end;
        this.inclusive = inclusive;
    }
}
