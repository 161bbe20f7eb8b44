/*
 * Computes statistics for a loaded EventSession once, in the constructor. It builds six
 * TimingSummary objects from the same start-ordered events, each with its own filter. It also
 * counts tests and errors and sums sizes over JUnitTest and TestMethod events. Further metrics are
 * evaluated on demand through getTrend and cached per MetricFunction, and collect reads set-valued
 * results from the same cache.
 */
package com.alvero.youmonitor.log;

import com.alvero.util.Assertions;
import com.alvero.youmonitor.Event;
import com.alvero.youmonitor.ant.AntNode;
import com.alvero.youmonitor.gradle.GradleEvent;
import com.alvero.youmonitor.events.JUnitTest;
import com.alvero.youmonitor.events2.MavenEvent;
import com.alvero.youmonitor.testng.AbstractTestMethod;
import com.alvero.youmonitor.testng.TestMethod;
import com.alvero.youmonitor.metrics2.MetricFunction;

import javax.annotation.Nonnull;
import java.util.ArrayList;
import java.util.HashMap;

public class SessionStats {
    final Build session;
    private final TimingSummary antTrend;
    private final TimingSummary mavenTrend;
    private final TimingSummary gradleTrend;
    private final TimingSummary junitTrend;
    private final TimingSummary testngTrend;
    private final TimingSummary testngTestTrend;
    private final int errorCount;
    private final int testCount;
    private final long totalSize;
    /**
     * Holds each metric's result from its first evaluation; later calls return that object without
     * evaluating again.
     */
    private final HashMap<MetricFunction, Object> trendCache = new HashMap<>();

    public SessionStats(@javax.annotation.Nonnull EventSession session) {
        this.session = session;
        // Sorts a copy, so the session's own list keeps its order while the summaries receive
        // events by ascending start time.
        ArrayList<Event> events = new ArrayList<Event>(session.getEvents());
        events.sort((t1, t2) -> Assertions.compare(t1.getStartTime(), t2.getStartTime()));
        antTrend = new TimingSummary(this, session, AntNode.IS_ANT_NODE, events);
        mavenTrend = new TimingSummary(this, session, MavenEvent.FILTER, events);
        gradleTrend = new TimingSummary(this, session, GradleEvent.gradleFilter, events);
        junitTrend = new TimingSummary(this, session, JUnitTest.testMethodFilter, events);
        testngTrend = new TimingSummary(this, session, AbstractTestMethod.testMatcher, events);
        testngTestTrend = new TimingSummary(this, session, TestMethod.methodMatcher, events);
        int errorTotal = 0;
        int testTotal = 0;
        int sizeTotal = 0;
        for (Event event : session.getEvents()) {
            // Only JUnitTest and TestMethod events count toward the test, size and error totals.
            if (!(event instanceof JUnitTest) && !(event instanceof TestMethod))
                continue;
            testTotal++;
            // Each test event adds its getSize, e.g. sizes 10, 0 and 5 give a total of 15 for
            // three tests.
            sizeTotal += event.getSize();
            // A test counts as an error when its myError is set.
            if (event.myError != null)
                errorTotal++;
        }
        errorCount = errorTotal;
        testCount = testTotal;
        totalSize = sizeTotal;
    }

    public final int getErrorCount() {
        return errorCount;
    }

    public final int getTestCount() {
        return testCount;
    }

    public final long getTotalSize() {
        return totalSize;
    }

    @Nonnull
    public TimingSummary getAntTrend() {
        return antTrend;
    }

    @Nonnull
    public TimingSummary getMavenTrend() {
        return mavenTrend;
    }

    @Nonnull
    public TimingSummary getGradleTrend() {
        return gradleTrend;
    }

    @Nonnull
    public TimingSummary getJunitTrend() {
        return junitTrend;
    }

    @Nonnull
    public TimingSummary getTestngTrend() {
        return testngTrend;
    }

    @Nonnull
    public TimingSummary getTestngTestTrend() {
        return testngTestTrend;
    }

    /** The set a collector gathers from this session, cached like getTrend. */
    @SuppressWarnings("unchecked")
    public final <T> java.util.Set<T> collect(@Nonnull MetricFunction<?> collector) {
        // The cast is unchecked, so the collector must produce a Set.
        return (java.util.Set<T>) getTrend(collector);
    }

    // trends are computed once per metric and cached
    @Nonnull
    public final <TrendType> TrendType getTrend(@javax.annotation.Nonnull MetricFunction<TrendType> metric) {
        // The key is the metric object, so two equal metrics share one cached result.
        Object trend = trendCache.computeIfAbsent(metric, function -> function.evaluate(session));
        return (TrendType) trend;
    }
}
