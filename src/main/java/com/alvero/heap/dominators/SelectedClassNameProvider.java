/*
 * Answers CLASS_NAME_OBJ for DiffPanel with the name of the selected class row; package rows, no
 * selection and every other key give null.
 */
package com.alvero.heap.dominators;

import com.alvero.heap.model.ClassName;
import com.alvero.n.binding.ContextKey;
import com.alvero.n.binding.UiContext;
import com.alvero.n.allocations.ObjectRecord;

final class SelectedClassNameProvider extends UiContext {
    final DiffPanel panel;

    SelectedClassNameProvider(DiffPanel panel) {
        this.panel = panel;
    }

    @Override
    public Object getValue(ContextKey key) {
        if (key == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        // Checked before the key switch, so without a single selection every key gives null.
        ObjectRecord data = selectedItem();
        if (data == null) return null;
        switch (key) {
            case CLASS_NAME_OBJ:
                if (data.target instanceof ClassName) {
                    return ((ClassName) data.target).getName();
                } else {
                    return null;
                }
            default:
                return null;
        }
    }

        /**
         * Reads the panel's tree on each call, so answers follow the current selection.
         */
        private ObjectRecord selectedItem() {
            return panel.classTree.getSingleSelected();
        }
}
