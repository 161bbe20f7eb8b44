/*
 * Value bar showing how many dictionaries a group row holds. update rejects null, casts the row to
 * Columns and passes it on, and rows that are not DictionaryGroup keep whatever value the bar
 * already had.
 */
package com.alvero.inspections;

import com.alvero.heap.model.Columns;
import com.alvero.ui.ValueBar;

class DictionaryCountRenderer extends ValueBar {

    final DictionaryInspectionResults results;

    public DictionaryCountRenderer(DictionaryInspectionResults results) {
        this.results = results;
    }

    protected void updateColumn(Columns data) {
        if(data == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else {
            if(data instanceof DictionaryGroup) {
                this.setValue((long)((DictionaryGroup)data).getCount());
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
