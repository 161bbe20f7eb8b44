/*
 * Places samples on a grid of one-second slots counted from an origin, which is the start time
 * rounded to the nearest second, and stores only the slots from the first to the last sample time.
 * fromRecorder builds a timeline from a SampleRecorder, and merge sums several timelines that
 * share one origin. Both add counters before creating any sample, since each Sample is sized to
 * the counter count at creation, and both finish with fillGaps. Reads outside the stored range get
 * synthetic leading and trailing samples, aggregates are computed once and cached, and listeners
 * hear about changes of scale and clock mode.
 */
package com.alvero.youmonitor.metrics;

import com.alvero.snapshot.RecordListener;
import com.alvero.snapshot.RecordSource;
import com.alvero.obfuscator.timeline.ClockMode;
import com.alvero.obfuscator.timeline.TimeScale;
import com.alvero.util.Asserts;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.function.IntSupplier;

public final class Timeline implements RecordSource {
    private static final int INTERVAL_MS = 1000;
    private final ArrayList<RecordListener<Sample>> listeners = new ArrayList<>();
    private TimeScale range;
    private ClockMode timeBase;
    private final ArrayList<Counter> counters;
    /**
     * Array index 0 is absolute slot firstIndex, and entries stay null until ensureSample or
     * fillGaps creates them.
     */
    private final Sample[] samples;
    private Aggregates aggregates;
    private final long origin;
    private final int firstIndex;
    /**
     * Created on first use by sampleAt and shared by every request that falls before the stored
     * range.
     */
    private Sample leadingSample;
    private Sample trailingSample;

    /**
     * A first time before the start, or a first time after the last, is reported through
     * Asserts.fail before the layout is computed.
     */
    private Timeline(long firstTime, long lastTime, long start) {
        this.range = TimeScale.FIT_TO_WIDTH;
        this.timeBase = ClockMode.UPTIME;
        this.counters = new ArrayList<>();
        if (firstTime < start) {
            Asserts.fail();
        }

        if (firstTime > lastTime) {
            Asserts.fail();
        }

        // For example, start 1200, first 3400 and last 7600 give origin 1000, firstIndex 2 and a
        // six-slot array covering absolute slots 2 to 7.
        this.origin = roundToInterval(start);
        this.firstIndex = this.offsetOf(firstTime);
        if (this.firstIndex < 0) {
            Asserts.fail();
        }

        this.samples = new Sample[this.indexAt(lastTime) + 1];
    }

    // rounds to the nearest whole second
    public static long roundToInterval(long time) {
        // A negative time is reported through Asserts.fail.
        if (time < 0L) {
            Asserts.fail();
        }

        // Half a second rounds up, so 1499 becomes 1000 and 1500 becomes 2000.
        long i = time % 1000L;
        long down = time - i;
        return i < 500L ? down : down + 1000L;
    }

    public int indexAt(long time) {
        // The absolute slot minus firstIndex, which is negative before the stored range and at
        // least samples.length after it.
        return this.relativeIndex(this.offsetOf(time));
    }

    public int offsetOf(long time) {
        // Rounding first makes the difference an exact multiple of 1000, so the division loses
        // nothing. For example, 3400 with origin 1000 gives slot 2.
        time = roundToInterval(time);
        return (int) ((time - this.origin) / 1000L);
    }

    private long timeOfIndex(int index) {
        // Inverse of indexAt for a rounded time, so index 0 with firstIndex 2 and origin 1000 maps
        // to 3000.
        return this.timeOfSlot(this.absoluteSlot(index));
    }

    private long timeOfSlot(int absoluteSlot) {
        return this.origin + 1000L * absoluteSlot;
    }

    private int relativeIndex(int absoluteSlot) {
        return absoluteSlot - this.firstIndex;
    }

    private int absoluteSlot(int index) {
        return this.firstIndex + index;
    }

    @Override
    public int getCount() {
        return this.samples.length > 0 ? 0 : -1;
    }

    @Override
    public int getDepth() {
        return this.firstIndex + this.samples.length - 1;
    }

    public Sample sampleAt(int absoluteSlot) {
        int index = this.relativeIndex(absoluteSlot);
        Sample result;
        if (index < 0) {
            // The leading sample has all values zero and the time of whichever index first
            // requested it, and later requests for any earlier slot get this same object.
            if (this.leadingSample == null) {
                result = new Sample(this.timeOfIndex(index), this.counters.size());
                this.leadingSample = result;
            }

            result = this.leadingSample;
            if (result != null) {
                return result;
            }
        } else if (index >= this.samples.length) {
            if (this.trailingSample == null) {
                // past the end only the cumulative CPU values are carried forward
                result = new Sample(this.timeOfIndex(index), this.counters.size());
                // Needs a stored sample at the last index, and non-CPU values in the trailing
                // sample stay zero.
                Sample lastSample = this.samples[this.samples.length - 1];
                Iterator counterIterator = this.counters.iterator();

                while (counterIterator.hasNext()) {
                    Counter counter = (Counter) counterIterator.next();
                    if (counter.isCpu()) {
                        result.setValue(counter.index, lastSample.valueAt(counter.index));
                    }
                }

                this.trailingSample = result;
            }

            result = this.trailingSample;
            if (result != null) {
                return result;
            }
        } else {
            // A slot that is still empty ends in the IllegalStateException below.
            result = this.samples[index];
            if (result != null) {
                return result;
            }
        }

        throw new IllegalStateException("Method must not return null");
    }

    @Override
    public long getStartTime(int absoluteSlot) {
        // The slot's time relative to origin, so slot 5 gives 5000.
        return this.timeOfSlot(absoluteSlot) - this.origin;
    }

    @Override
    public long getTotalTime() {
        return this.origin;
    }

    @Override
    public long getTotalCount() {
        // The relative start time of the last stored slot, that is, the span in milliseconds from
        // origin.
        return this.getStartTime(this.getDepth());
    }

    public Counter counterNamed(String groupId) {
        if (groupId == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else {
            // Returns the first counter with that group, or null if there is none, and merge
            // relies on this to keep one aggregated counter per group.
            Iterator counterIterator = this.counters.iterator();

            while (counterIterator.hasNext()) {
                Counter counter = (Counter) counterIterator.next();
                if (counter.group.equals(groupId)) {
                    return counter;
                }
            }

            return null;
        }
    }

    private Sample ensureSample(int index) {
        Sample sample = this.samples[index];
        Sample result;
        if (sample == null) {
            // The new sample gets one value per counter registered at this moment, so the counter
            // list must be complete before the first call.
            sample = new Sample(this.timeOfIndex(index), this.counters.size());
            this.samples[index] = sample;
        }

        result = sample;
        if (result == null) {
            throw new IllegalStateException("Method must not return null");
        } else {
            return result;
        }
    }

    private void addCounter(String groupId, String displayName) {
        if (groupId == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else if (displayName == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        } else {
            // Uses an empty attribute name and scale 1, because values reach this timeline already
            // scaled, through copyFrom or merge.
            this.counters.add(new Counter("", groupId, displayName, 1L, this.counters.size()));
        }
    }

    public static Timeline fromRecorder(SampleRecorder recorder, long startTime) {
        if (recorder == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else {
            ArrayList<Sample> samples = recorder.samples;
            // A recorder with no samples yields null rather than an empty timeline.
            if (samples.isEmpty()) {
                return null;
            } else {
                // Sorts the recorder's own list in place by time, so the first and last entries
                // bound the range. When two samples round to one slot, the later one is copied
                // last and wins.
                samples.sort(Comparator.comparingLong((sample) -> {
                    return sample.time;
                }));
                Timeline timeline = new Timeline(((Sample) samples.get(0)).time, (samples.get(samples.size() - 1)).time, startTime);
                Iterator iterator = recorder.counters.iterator();

                // Counters are re-added in the recorder's order, so each keeps the same index and
                // copyFrom can copy values by position.
                while (iterator.hasNext()) {
                    Counter counter = (Counter) iterator.next();
                    timeline.addCounter(counter.group, counter.title);
                }

                iterator = samples.iterator();

                while (iterator.hasNext()) {
                    Sample sample = (Sample) iterator.next();
                    timeline.ensureSample(timeline.indexAt(sample.time)).copyFrom(sample);
                }

                timeline.fillGaps();
                return timeline;
            }
        }
    }

    // empty slots take the values of the preceding sample
    private void fillGaps() {
        // A missing first slot becomes an all-zero sample, so every later gap has something to
        // copy, and each copy keeps its own slot time. For example, slots A, empty, empty, B
        // become A, copy of A, copy of A, B.
        if (this.samples.length != 0) {
            Sample prev = this.samples[0];
            if (prev == null) {
                prev = new Sample(this.timeOfIndex(0), this.counters.size());
                this.samples[0] = prev;
            }

            for (int i = 1; i < this.samples.length; ++i) {
                Sample sample = this.samples[i];
                if (sample == null) {
                    sample = new Sample(this.timeOfIndex(i), this.counters.size());
                    sample.copyFrom(prev);
                    this.samples[i] = sample;
                }

                prev = sample;
            }
        }
    }

    public static Timeline merge(Collection<Timeline> timelines, long earliestTime, long latestTime) {
        if (timelines == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else if (timelines.isEmpty() && earliestTime == -1L && latestTime == -1L) {
            return new Timeline(0L, 0L, 0L);
        } else {
            // The origin and firstIndex both come from earliestTime, so firstIndex is 0 and array
            // indexes equal absolute slots. This lets source slots be addressed directly below.
            Timeline aggregatedTimeline = new Timeline(earliestTime, latestTime, earliestTime);

            Counter counter;
            Counter aggrCounter;
            Iterator counterIterator;
            Iterator timelineIterator = timelines.iterator();

            while (timelineIterator.hasNext()) {
                Timeline timeline = (Timeline) timelineIterator.next();
                // Sources must share the rounded origin so that their slot numbers line up, and a
                // mismatch goes to Asserts.fail.
                if (timeline.origin != aggregatedTimeline.origin) {
                    Asserts.fail();
                }

                counterIterator = timeline.counters.iterator();

                while (counterIterator.hasNext()) {
                    counter = (Counter) counterIterator.next();
                    aggrCounter = aggregatedTimeline.counterNamed(counter.group);
                    if (aggrCounter == null) {
                        // The first pass builds the union of groups in order of first appearance,
                        // using displayName so the CPU and memory groups get their fixed labels.
                        aggregatedTimeline.addCounter(counter.group, counter.displayName());
                    }
                }
            }

            timelineIterator = timelines.iterator();

            while (timelineIterator.hasNext()) {
                Timeline timeline = (Timeline) timelineIterator.next();
                int n = timeline.samples.length;
                if (n != 0) {
                    counterIterator = timeline.counters.iterator();

                    while (counterIterator.hasNext()) {
                        counter = (Counter) counterIterator.next();
                        aggrCounter = aggregatedTimeline.counterNamed(counter.group);
                        if (aggrCounter != null) {
                            long last = 0L;

                            for (int i = 0; i < n; ++i) {
                                // Source array index i is absolute slot firstIndex + i, which is
                                // also the aggregated array index.
                                long tmp = (long) (timeline.firstIndex + i);
                                Sample sample = aggregatedTimeline.ensureSample((int) tmp);
                                long value = timeline.samples[i].valueAt(counter.index);
                                // Positive CPU and memory values are summed across sources. Other
                                // counters are overwritten, so at a shared slot the last source in
                                // iteration order wins.
                                if (value > 0L) {
                                    last = value;
                                    if (counter.isMemoryOrCpu()) {
                                        sample.addValue(aggrCounter.index, value);
                                    } else {
                                        sample.setValue(aggrCounter.index, value);
                                    }
                                } else if (counter.isCpu()) {
                                    // A zero or missing CPU reading adds the last positive value
                                    // seen in this source, which keeps the summed total from
                                    // dropping. Before any positive value, that is 0.
                                    sample.addValue(aggrCounter.index, last);
                                }

                                // CPU values are cumulative: the last one keeps counting until the end
                                if (i == n - 1 && counter.isCpu()) {
                                    // For example, a source whose last slot is 3 with last value
                                    // 500 adds 500 to aggregated slots 4 through the end.
                                    int index = aggregatedTimeline.samples.length - 1;

                                    for (int j = (int) tmp + 1; j <= index; ++j) {
                                        Sample nextSample = aggregatedTimeline.ensureSample(j);
                                        nextSample.addValue(aggrCounter.index, last);
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Slots that no source touched take the previous slot's values.
            aggregatedTimeline.fillGaps();
            return aggregatedTimeline;
        }
    }

    @Override
    public void addListener(RecordListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else {
            // A listener that is already registered is reported through Asserts.fail.
            if (this.listeners.contains(listener)) {
                Asserts.fail();
            }

            this.listeners.add(listener);
        }
    }

    @Override
    public void removeListener(RecordListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else if (!this.listeners.remove(listener)) {
            Asserts.fail();
        }

    }

    private void notifyRangeChanged() {
        this.listeners.forEach((listener) -> {
            listener.onDetach(this);
        });
    }

    @Override
    public final TimeScale getTimeline() {
        TimeScale result = this.range;
        if (result == null) {
            throw new IllegalStateException("Method must not return null");
        } else {
            return result;
        }
    }

    @Override
    public final void setTimeline(TimeScale range) {
        if (range == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else if (!range.equals(this.range)) {
            this.range = range;
            this.notifyRangeChanged();
        }
    }

    private void notifyTimeBaseChanged() {
        this.listeners.forEach((listener) -> {
            listener.onUpdate(this);
        });
    }

    @Override
    public ClockMode getSamples() {
        ClockMode result = this.timeBase;
        if (result == null) {
            throw new IllegalStateException("Method must not return null");
        } else {
            return result;
        }
    }

    @Override
    public void setSamples(ClockMode timeBase) {
        if (timeBase == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else if (this.timeBase != timeBase) {
            this.timeBase = timeBase;
            this.notifyTimeBaseChanged();
        }
    }

    public Aggregates getAggregates(IntSupplier timebase) {
        if (timebase == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else {
            // The supplier is read only on the first call, and later calls return the cached
            // result whatever it would now return.
            if (this.aggregates == null) {
                this.aggregates = new Aggregates(this.counters, this.samples, timebase.getAsInt());
            }

            Aggregates result = this.aggregates;
            if (result == null) {
                throw new IllegalStateException("Method must not return null");
            } else {
                return result;
            }
        }
    }

    @Override
    public Object getRecord(int index) {
        // The index is an absolute slot, so it may fall before or after the stored range and get a
        // synthetic sample.
        Sample result = this.sampleAt(index);
        if (result == null) {
            throw new IllegalStateException("Method must not return null");
        } else {
            return result;
        }
    }
}
