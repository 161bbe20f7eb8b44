/*
 * Yields one item's duration as a long, for createBarChart.
 */
package com.alvero.youmonitor.dashboard;

@FunctionalInterface
public interface DurationFunction<T> {
    long getAsLong(T t);
}
