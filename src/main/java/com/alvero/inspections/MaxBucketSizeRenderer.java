/*
 * Value bar for the maximum bucket size column. Group rows show the largest bucket across all
 * their dictionaries, and single-object rows (IndexPairs whose target is -1) show that object's
 * own maximum. Any other row leaves the bar unchanged.
 */
package com.alvero.inspections;

import com.alvero.heap.model.Columns;
import com.alvero.heap.model.IndexPair;
import com.alvero.ui.ValueBar;

class MaxBucketSizeRenderer extends ValueBar {

    final DictionaryInspectionResults results;

    public MaxBucketSizeRenderer(DictionaryInspectionResults results) {
        this.results = results;
    }

    protected void updateColumn(Columns data) {
        if(data == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else {
            if(data instanceof DictionaryGroup) {
                this.setValue((long)this.results.inspection.maxBucketSize((DictionaryGroup)data));
            } else if(data instanceof IndexPair && ((IndexPair)data).getTarget() == -1) {
                // An id without statistics yields -1.
                this.setValue((long)this.results.inspection.maxBucketSizeOf(((IndexPair)data).getSource()));
            }

        }
    }

    @Override
    protected void update(Object data) {
        if(data == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else {
            this.updateColumn((Columns)data);
        }
    }
}
