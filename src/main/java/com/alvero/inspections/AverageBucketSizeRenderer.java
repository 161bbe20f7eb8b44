/*
 * Renders the average bucket size of a result row as a value bar, with the whole number as the bar
 * value and the fractional digits as its title. Group rows average over every dictionary in the
 * group, while single-object rows use only that object's own statistics.
 */
package com.alvero.inspections;

import com.alvero.heap.model.Columns;
import com.alvero.heap.model.IndexPair;
import com.alvero.ui.ValueBar;
import com.alvero.util.Assertions;

final class AverageBucketSizeRenderer extends ValueBar {

    final DictionaryInspectionResults results;

    AverageBucketSizeRenderer(DictionaryInspectionResults results) {
        this.results = results;
    }

    protected void updateColumn(Columns data) {
        if(data == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else {
            double avg;
            if(data instanceof DictionaryGroup) {
                avg = this.results.inspection.averageBucketSize((DictionaryGroup)data);
            } else {
                // Only an IndexPair whose target is -1 counts as a single-object row; any other
                // row returns early and leaves the bar as it was.
                if(!(data instanceof IndexPair) || ((IndexPair)data).getTarget() != -1) {
                    return;
                }

                avg = this.results.inspection.averageBucketSizeOf(((IndexPair)data).getSource());
            }

            // Integer part as the value, fractional digits as the suffix
            this.setValue((long)avg);
            // The cast to long truncates, so an average of 3.75 shows value 3. An object without
            // statistics gives -1.0, which becomes value -1.
            this.setTitle("." + Assertions.fractionText(avg));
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
