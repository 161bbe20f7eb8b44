/*
 * Draws the bar in the Non-Serializable Objects column. A SessionAttributeGroup row sets the bar
 * to its getCount, and any other row leaves the bar unchanged.
 */
package com.alvero.inspections;

import com.alvero.heap.model.Columns;
import com.alvero.ui.ValueBar;

class SerializationHandler extends ValueBar {
    final SerializationResults results;

    public SerializationHandler(SerializationResults sR) {
        results = sR;
    }

    protected void onSelect(Columns v) {
        if (v == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if ((v instanceof SessionAttributeGroup)) {
            setValue(((SessionAttributeGroup) v).getCount());
        }
    }

    @Override
    protected void update(Object o) {
        if (o == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        // A non-Columns argument throws ClassCastException in this cast.
        onSelect((Columns) o);
    }
}
