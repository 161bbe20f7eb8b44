/*
 * Computes, once at construction, a per-group average and maximum for each counter over an array
 * of samples, and serves them by group id. CPU counters hold cumulative values, so their average
 * is the load over the whole span and their maximum is the steepest rise between neighbouring
 * samples, both in percent. Other counters use the plain mean and the largest raw value. Results
 * are keyed by Counter.group, so a later counter with the same group replaces an earlier one's
 * entries.
 */
package com.alvero.youmonitor.metrics;

import com.alvero.util.Assertions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class Aggregates {
    private final HashMap<String, Long> averages;
    private final HashMap<String, Long> maxima;

    /**
     * Each counter's index must be a position read through Sample.valueAt in every sample.
     */
    public Aggregates(ArrayList<Counter> counters, Sample[] timeline, int timebaseMillis) {
        if (counters == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else if (timeline == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        } else {
            this.averages = new HashMap<>();
            this.maxima = new HashMap<>();
            Iterator<Counter> counterIterator = counters.iterator();

            while (true) {
                while (counterIterator.hasNext()) {
                    Counter counter = counterIterator.next();
                    if (counter.isCpu()) {
                        // With fewer than two samples the CPU helpers return null, and an empty
                        // timeline gives null for other counters. A null is stored as is and later
                        // read back as 0 by averageOf and maxOf.
                        this.averages.put(counter.group, this.cpuPercent(timeline, counter.index, timebaseMillis));
                        this.maxima.put(counter.group, this.peakCpuPercent(timeline, counter.index, timebaseMillis));
                    } else {
                        this.averages.put(counter.group, this.averageValue(timeline, counter.index));
                        this.maxima.put(counter.group, this.maxValue(timeline, counter.index));
                    }
                }

                return;
            }
        }
    }

    public long averageOf(String groupId) {
        if (groupId == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else {
            // A group with no counter and a group whose value came out null both give 0.
            Long value = this.averages.get(groupId);
            return value == null ? 0L : value;
        }
    }

    public long maxOf(String groupId) {
        if (groupId == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else {
            Long value = this.maxima.get(groupId);
            return value == null ? 0L : value;
        }
    }

    // CPU load in percent between the first and the last sample, capped at 100
    private Long cpuPercent(Sample[] timeline, int counterIndex, int timebaseMillis) {
        if (timeline == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else if (timeline.length < 2) {
            return null;
        } else {
            Sample first = timeline[0];
            Sample last = timeline[timeline.length - 1];
            // The rise of the cumulative value is divided by timebaseMillis and by the elapsed
            // milliseconds, then multiplied by 100. For example, values 0 and 5000 at times 0 and
            // 10000 with timebase 1 give 5000 / 1 / 10000 * 100 = 50.
            return Math.min(100L, Assertions.round((double) (last.valueAt(counterIndex) - first.valueAt(counterIndex)) / (double) timebaseMillis / (double) (last.time - first.time) * 100.0D));
        }
    }

    // highest CPU load in percent between two adjacent samples, capped at 100
    private Long peakCpuPercent(Sample[] timeline, int counterIndex, int timebaseMillis) {
        if (timeline == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else if (timeline.length < 2) {
            return null;
        } else {
            // The loop tracks the largest rise between adjacent samples and the length of that
            // interval, and the strict comparison keeps the earliest interval on a tie. For
            // example, values 0, 200, 900 at 0, 1000, 2000 ms with timebase 1 give a peak rise of
            // 700 over 1000 ms, so 70.
            long maxCpuDelta = 0L;
            long maxCpuPeriod = 0L;
            Sample prev = timeline[0];

            for (int i = 1; i < timeline.length; ++i) {
                Sample current = timeline[i];
                long cpuValueDelta = current.valueAt(counterIndex) - prev.valueAt(counterIndex);
                if (maxCpuDelta < cpuValueDelta) {
                    maxCpuDelta = cpuValueDelta;
                    maxCpuPeriod = current.time - prev.time;
                }

                prev = current;
            }

            return Math.min(100L, Assertions.round((double) maxCpuDelta / (double) timebaseMillis / (double) maxCpuPeriod * 100.0D));
        }
    }

    private Long averageValue(Sample[] timeline, int counterIndex) {
        if (timeline == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else if (timeline.length == 0) {
            return null;
        } else {
            // The sum is kept in a long and divided as a double, then the cast truncates toward
            // zero, so values 1 and 2 average to 1. A -1 from valueAt is summed like any other
            // value.
            long sum = 0L;
            Sample[] timelineCopy = timeline;
            int sampleCount = timeline.length;

            for (int i = 0; i < sampleCount; ++i) {
                Sample sample = timelineCopy[i];
                sum += sample.valueAt(counterIndex);
            }

            return (long) ((double) sum / (double) timeline.length);
        }
    }

    private Long maxValue(Sample[] timeline, int counterIndex) {
        if (timeline == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else if (timeline.length == 0) {
            return null;
        } else {
            // Starting from Long.MIN_VALUE lets a timeline whose values are all negative, such as
            // all -1, still return its largest value.
            long max = -9223372036854775808L;
            Sample[] timelineCopy = timeline;
            int sampleCount = timeline.length;

            for (int i = 0; i < sampleCount; ++i) {
                Sample sample = timelineCopy[i];
                max = Math.max(max, sample.valueAt(counterIndex));
            }

            return max;
        }
    }
}
