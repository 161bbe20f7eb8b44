/*
 * Results table for the dictionary hash code inspection, with one grouping level and four columns:
 * class name, maximum bucket size, average bucket size and dictionary count. Sorting and rendering
 * of the bucket columns go through the owning inspection's statistics queries, so the table only
 * gives results after the inspection has collected its chunks. Group rows (DictionaryGroup) are
 * compared with group rows and single-object rows (IndexPair) with single-object rows, while mixed
 * pairs compare as equal.
 */
package com.alvero.inspections;

import com.alvero.heap.model.Columns;
import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.IndexPair;
import com.alvero.explorer.outgoing.ObjectComparator;
import com.alvero.explorer.outgoing.OutgoingRefsRenderer;
import com.alvero.export.ExportName;
import com.alvero.treetable.ColumnDefinition;
import com.alvero.util.Assertions;

import java.util.ArrayList;

final class DictionaryInspectionResults extends ChunkTableEditor {

    final DictionaryHashCodeInspection inspection;

    public DictionaryInspectionResults(DictionaryHashCodeInspection owner, HeapSnapshot heap) {
        super(heap, new ExportName("Dictionary hash code distribution inspection"), "Run inspection to see the results");
        this.inspection = owner;
    }

    @Override
    protected final int getLevelCount() {
        return 1;
    }

    /**
     * Compares the group averages with Assertions.compare; it is used on its own or as a
     * tie-breaker.
     */
    private int compareAverageBucketSize(DictionaryGroup group1, DictionaryGroup group2) {
        return Assertions.compare(this.inspection.averageBucketSize(group1), this.inspection.averageBucketSize(group2));
    }

    private int compareMaxBucketSize(DictionaryGroup group1, DictionaryGroup group2) {
        return Assertions.compare(this.inspection.maxBucketSize(group1), this.inspection.maxBucketSize(group2));
    }

    @Override
    protected final void addColumns(ArrayList<ColumnDefinition<Columns>> list) {
        if(list == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else {
            list.add(new ColumnDefinition("Class Name", new ObjectComparator(this.heap), new OutgoingRefsRenderer(this.heap)));
            // Sorts by maximum bucket size and breaks ties by average. For example, two groups
            // that both have a maximum of 8 and averages of 2.5 and 3.0 are ordered by those
            // averages.
            list.add(new ColumnDefinition("Max. Bucket Size", (o1, o2) -> {
                if(o1 instanceof DictionaryGroup && o2 instanceof DictionaryGroup) {
                    int c1 = this.compareMaxBucketSize((DictionaryGroup)o1, (DictionaryGroup)o2);
                    return c1 == 0?this.compareAverageBucketSize((DictionaryGroup)o1, (DictionaryGroup)o2):c1;
                } else if(o1 instanceof IndexPair && o2 instanceof IndexPair) {
                    int firstId = ((IndexPair)o1).getSource();
                    int secondId = ((IndexPair)o2).getSource();
                    return Assertions.compare(this.inspection.maxBucketSizeOf(firstId), this.inspection.maxBucketSizeOf(secondId));
                } else {
                    // Mixed or other row types compare as equal.
                    return 0;
                }
            }, new MaxBucketSizeRenderer(this), "Maximum number of dictionary elements in a single bucket"));
            // Mirrors the previous column, with the average first and the maximum as the
            // tie-breaker.
            list.add(new ColumnDefinition("Avg. Bucket Size", (o1, o2) -> {
                if(o1 instanceof DictionaryGroup && o2 instanceof DictionaryGroup) {
                    int c1 = this.compareAverageBucketSize((DictionaryGroup)o1, (DictionaryGroup)o2);
                    return c1 == 0?this.compareMaxBucketSize((DictionaryGroup)o1, (DictionaryGroup)o2):c1;
                } else if(o1 instanceof IndexPair && o2 instanceof IndexPair) {
                    int firstId = ((IndexPair)o1).getSource();
                    int secondId = ((IndexPair)o2).getSource();
                    // Ids without statistics compare as -1.0 here.
                    return Assertions.compare(this.inspection.averageBucketSizeOf(firstId), this.inspection.averageBucketSizeOf(secondId));
                } else {
                    return 0;
                }
            }, new AverageBucketSizeRenderer(this), "Average number of dictionary elements per bucket"));
            // Only group rows carry a count; every other pair compares as equal.
            list.add(new ColumnDefinition("Dictionaries", (o1, o2) -> {
                return o1 instanceof DictionaryGroup && o2 instanceof DictionaryGroup?Assertions.compare(((DictionaryGroup)o1).getCount(), ((DictionaryGroup)o2).getCount()):0;
            }, new DictionaryCountRenderer(this), "Dictionary count"));
        }
    }
}
