/*
 * Finds dictionaries whose entries crowd into a few hash buckets. createOptions builds the three
 * number options, and collectChunks later passes their current values to an ArrayStatsProvider and
 * keeps that provider's per-object stats map. The results table, its comparators and its renderers
 * then read that map through the bucket-size queries, either for one object id or aggregated over
 * a DictionaryGroup. Those queries therefore only give results after collectChunks has run.
 */
package com.alvero.inspections;

import com.alvero.util.collections.IntMap;
import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.SnapshotObject;
import com.alvero.n.inspection_view.InspectionsPanel;
import com.alvero.n.inspection_view.NumberOption;
import com.alvero.n.inspection_view.OptionControl;
import com.alvero.util.Asserts;

public final class DictionaryHashCodeInspection extends AbstractChunkInspection {
    private NumberOption maxObjectCountOption;
    private NumberOption minSizeOption;
    private NumberOption bucketSizeThresholdOption;
    /**
     * Filled by collectChunks and replaced on each run; null before the first run.
     */
    private IntMap<ElementStats2> statsByObject;
    private static final String DISPLAY_NAME = "Dictionary hash code distribution";
    private static final String INSPECTION_NAME = "Dictionary hash code distribution inspection";

    public DictionaryHashCodeInspection(HeapSnapshot heap, SnapshotObject progressCompletionArgument, InspectionsPanel panel) {
        super("Dictionary hash code distribution", heap, progressCompletionArgument, "dictionary_hashcode", panel);
    }

    /**
     * Builds a fresh results table bound to this inspection, so its columns can query bucket
     * statistics.
     */
    protected ChunkTableEditor filterCandidates() {
        return new DictionaryInspectionResults(this, getSnapshot());
    }

    @Override
    protected ChunkProvider collectChunks(SnapshotObject progressCompletionArgument) {
        // The options are passed in the order the provider takes them: show count, minimum
        // dictionary size, then bucket-size threshold.
        ArrayStatsProvider statsProvider = new ArrayStatsProvider(getSnapshot(), progressCompletionArgument, this.maxObjectCountOption.getIntValue(), this.minSizeOption.getIntValue(), this.bucketSizeThresholdOption.getIntValue());
        this.statsByObject = statsProvider.stats;
        return statsProvider;
    }

    @Override
    protected String getDescription()
    {
        String text = "Find Dictionaries with non-uniformly distributed hash codes.\n\nTo achieve good Dictionary performance, hash codes of objects used as keys should be uniformly distributed. Otherwise, collection access performance degrades due to hash collisions. The inspection finds Dictionaries with entries most unevenly distributed among buckets.\n\nPossible solution: consider better GetHashCode() implementation for objects used as keys, or use wrappers with properly implemented GetHashCode().";

        if (text == null)
        {
            throw new IllegalStateException("Method must not return null");
        }
        else
        {
            return text;
        }
    }

    @Override
    protected OptionControl[] createOptions() {
        // Defaults are to show 100 dictionaries, skip those under 15 elements, and skip those with
        // fewer than 2 elements in any bucket. The option classes enforce minimums of 1, 5 and 1.
        this.maxObjectCountOption = new ShowCountOption(this, "Show up to ", 100, " dictionaries with biggest buckets", "max-object-count");
        this.minSizeOption = new MinSizeOption2(this, "Skip dictionaries with less than ", 15, " elements", "min-size");
        this.bucketSizeThresholdOption = new BucketSizeThresholdOption(this, "Skip dictionaries with less than ", 2, " elements in any bucket", "bucket-size-threshold");
        return new OptionControl[]{this.maxObjectCountOption, this.minSizeOption, this.bucketSizeThresholdOption};
    }

    // Returns -1 when no statistics were collected for the object
    double averageBucketSizeOf(int objectId) {
        ElementStats2 stats = this.statsByObject.get(objectId);
        return stats != null ? stats.ratio : -1.0D;
    }

    // Returns -1 when no statistics were collected for the object
    int maxBucketSizeOf(int objectId) {
        ElementStats2 stats = this.statsByObject.get(objectId);
        return stats != null ? stats.maxLength : -1;
    }

    /**
     * Arithmetic mean of the per-dictionary ratios; for example, ratios 2.0, 3.0 and 4.0 give 9.0
     * / 3 = 3.0. Each id is looked up directly, without the -1 fallback used by
     * averageBucketSizeOf.
     */
    double averageBucketSize(DictionaryGroup dictionaryGroup) {
        int[] dictionaryIds = dictionaryGroup.objectIds;
        // An empty group is routed to Asserts.fail before any averaging.
        if (dictionaryIds.length == 0) {
            Asserts.fail();
        }

        double sum = 0.0D;
        int[] arr$ = dictionaryIds;
        int len$ = dictionaryIds.length;

        for(int i$ = 0; i$ < len$; ++i$) {
            int dictionaryId = arr$[i$];
            ElementStats2 stats = this.statsByObject.get(dictionaryId);

            sum += stats.ratio;
        }

        return sum / (double)dictionaryIds.length;
    }

    /**
     * Largest maxLength among the group's dictionaries; for example, 3, 7 and 5 give 7. Because
     * the loop starts from 0, a completed result is never negative.
     */
    int maxBucketSize(DictionaryGroup dictionaryGroup) {
        int[] dictionaryIds = dictionaryGroup.objectIds;
        if (dictionaryIds.length == 0) {
            Asserts.fail();
        }

        int result = 0;
        int[] arr$ = dictionaryIds;
        int len$ = dictionaryIds.length;

        for(int i$ = 0; i$ < len$; ++i$) {
            int dictionaryId = arr$[i$];
            ElementStats2 stats = this.statsByObject.get(dictionaryId);

            result = Math.max(result, stats.maxLength);
        }

        return result;
    }

    @Override
    protected ChunkTable createResultTable() {
        return this.filterCandidates();
    }
}
