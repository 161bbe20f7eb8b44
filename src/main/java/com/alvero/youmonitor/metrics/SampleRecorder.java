/*
 * Collects counter definitions and raw samples, and Timeline.fromRecorder reads both
 * package-visible lists. Each sample is sized to the counters present when it is recorded, so
 * counters added afterwards read as -1 in earlier samples.
 */
package com.alvero.youmonitor.metrics;

import com.alvero.youmonitor.Attributes;

import java.util.ArrayList;

public class SampleRecorder {
    final ArrayList<Counter> counters = new ArrayList<>();
    final ArrayList<Sample> samples = new ArrayList<>();

    public void recordSample(long time, Attributes attrs) {
        if (attrs == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        } else {
            Sample sample = new Sample(time, this.counters.size());

            for (int i = 0; i < this.counters.size(); ++i) {
                Counter counter = this.counters.get(i);
                // A missing attribute gives -1, and any other value is multiplied by scale, so a
                // reading of 3 with scale 1000 is stored as 3000.
                long value = attrs.getLongOrDefault(counter.attributeName, -1L);
                // -1 marks a missing value and is not scaled
                if (value != -1L) {
                    value *= counter.scale;
                }

                sample.setValue(i, value);
            }

            this.samples.add(sample);
        }
    }

    public void addCounter(String attributeName, String groupId, String displayName, long scale) {
        if (attributeName == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else if (groupId == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        } else if (displayName == null) {
            throw new IllegalArgumentException("Parameter 3 must not be null");
        } else {
            // The index is the counter's position in the list, which is also its slot in every
            // Sample recorded afterwards.
            this.counters.add(new Counter(attributeName, groupId, displayName, scale, this.counters.size()));
        }
    }
}
