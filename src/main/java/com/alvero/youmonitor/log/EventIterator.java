/*
 * Walks a list of events and yields only instances of a given class, acting as both the Iterator
 * and a single-use Iterable. hasNext finds the next match and parks its index in nextIndex. copy
 * (and next) hands that element out and records it in lastIndex, so lastIndex below nextIndex
 * means a found match is waiting.
 */
package com.alvero.youmonitor.log;

import com.alvero.youmonitor.Event;

import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

public final class EventIterator<EventType extends Event> implements Iterator, Iterable<EventType> {
    private final List<? extends Event> events;
    private final Class<EventType> eventClass;
    private int lastIndex;
    private int nextIndex;

    public EventIterator(Build build, Class<EventType> eventClass) {
        this(build.getItems(), eventClass);
    }

    public EventIterator(List<? extends Event> events, Class<EventType> eventClass) {
        // Both indexes start at -1, so the first scan begins at index 0.
        this.lastIndex = -1;
        this.nextIndex = -1;
        if(events == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if(eventClass == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        this.events = events;
        this.eventClass = eventClass;
    }

    /**
     * Returns this same object, so a second for-each over it carries on from where the first
     * stopped instead of restarting.
     */
    public final Iterator<EventType> iterator() {
        if(this == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return this;
    }

    @SuppressWarnings({"unchecked"})
    public final EventType copy() {
        if(!this.hasNext()) {
            throw new NoSuchElementException();
        }
        int k = this.nextIndex;
        this.lastIndex = k;
        return (EventType)this.events.get(k);
    }

    /**
     * Calling hasNext again without taking the element does not skip it, because the scan runs
     * only once lastIndex has caught up with nextIndex.
     */
    public final boolean hasNext() {
        int i = this.nextIndex;
        List<? extends Event> list = this.events;
        int size = list.size();
        if(i >= size) {
            return false;
        }
        int j = this.lastIndex;
        if(j < i) {
            return true;
        }
        @SuppressWarnings({"unchecked"})
        Class<EventType> cls = this.eventClass;
        for(int k = i + 1; k < size; k++) {
            if(cls.isInstance(list.get(k))) {
                this.nextIndex = k;
                return true;
            }
        }
        // Parks nextIndex past the end so that later calls return false at once, without scanning.
        this.nextIndex = Integer.MAX_VALUE;
        return false;
    }

    @Override
    public Object next() {
        return this.copy();
    }
}
