/*
 * Metric function counting how many events of one type a build holds, by visiting each through
 * forEachOf and incrementing a counter.
 */
package com.alvero.youmonitor.metrics.build;

import com.alvero.util.PortHolder;
import com.alvero.youmonitor.Event;
import com.alvero.youmonitor.log.Build;
import com.alvero.youmonitor.metrics2.MetricFunction;

import java.util.Objects;

public final class EventCountValue implements MetricFunction<Integer> {

    private final Class<? extends Event> eventType;

    public EventCountValue(Class<? extends Event> eventType) {
        this.eventType = eventType;
    }

    @Override
    public Integer evaluate(Build profile) {
        return countEvents(profile);
    }

    public Integer countEvents(Build build) {
        // A mutable holder is used because the lambda cannot assign to a local int.
        PortHolder eventCount = new PortHolder();
        build.forEachOf(eventType, event -> {
            eventCount.increment();
        });
        return eventCount.get();
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        EventCountValue that = (EventCountValue) o;
        return Objects.equals(eventType, that.eventType);
    }

    @Override
    public final int hashCode() {
        return Objects.hash(eventType);
    }
}
