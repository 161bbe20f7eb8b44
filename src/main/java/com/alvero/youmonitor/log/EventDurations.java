/*
 * Sums how long the filtered events last, counting overlapping time once, and can cap that sum at
 * a build's duration. clampedDuration calls accumulatedDuration and adds only the cap.
 */
package com.alvero.youmonitor.log;

import com.alvero.util.Result;
import com.alvero.youmonitor.Event;
import com.alvero.youmonitor.EventFilter;

import java.util.List;

final class EventDurations {
    public EventDurations() {
    }
    
    public static Long clampedDuration(Build build, EventFilter filter, List<? extends Event> events) {
        if(build == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if(filter == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        if(events == null) {
            throw new IllegalArgumentException("Parameter 3 must not be null");
        }
        final Long d = accumulatedDuration(filter, events);
        // A null sum means no event passed the filter, and it is returned as null rather than as
        // zero.
        return (d == null) ? null : Math.min(d, build.getDuration());
    }
    
    // total time covered by the accepted events, overlapping parts counted once
    public static Long accumulatedDuration(EventFilter filter, List<? extends Event> events) {
        if(filter == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if(events == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        // Result is used here only as a flag that some event was accepted, so an empty or fully
        // filtered list gives null instead of 0.
        final Result result = new Result();
        long from = 0L;
        long d = 0L;
        for(Event event : events) {
            if(!filter.acceptEvent(event)) {
                continue;
            }
            result.set(true);
            long to = event.getEndTime();
            // The sweep keeps only the furthest end so far in from, so overlaps merge correctly
            // when events come in start order. For example, [0,10], [5,15] and [20,25] add 10,
            // then 5, then 5, for a total of 20. An event lying wholly inside earlier ones adds
            // nothing.
            if(event.getStartTime() < from) {
                if(to > from) {
                    d += to - from;
                    from = to;
                }
            }
            else {
                d += to - event.getStartTime();
                from = to;
            }
        }
        return result.get() ? d : null;
    }
}
