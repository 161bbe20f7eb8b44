/*
 * Pairs an event with the type it was opened under, so end and modify lines can check that they
 * match. Both values must be non-null, and the public constructor ignores its LogMarker.
 */
package com.alvero.youmonitor.log;

import com.alvero.youmonitor.Event;

final class StackEntry {
    final Event event;
    final String tag;

    private StackEntry(Event event, String tag) {
        if(event == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if(tag == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        this.event = event;
        this.tag = tag;
    }

    public StackEntry(Event event, String tag, LogMarker logMarker) {
        this(event, tag);
    }
}
