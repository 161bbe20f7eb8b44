/*
 * Answers context lookups for GarbageClassPanel from the class selected in its list: the class
 * itself for CLASS_NAME_OBJ, and an ExistingObjectsSource over that class for MEM_OBJECT_GROUP;
 * other keys give null.
 */
package com.alvero.heap.dominators;

import com.alvero.deobfuscator.ClassName;
import com.alvero.n.binding.ContextKey;
import com.alvero.n.binding.UiContext;

public final class GarbageSelectionProvider extends UiContext {
    final GarbageClassPanel panel;

    public GarbageSelectionProvider(GarbageClassPanel panel) {
        this.panel = panel;
    }

    @Override
    public Object getValue(ContextKey key) {
        if (key == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        switch (key) {
            // Returns the ClassName itself rather than a name string. Without a single
            // selection it returns null.
            case CLASS_NAME_OBJ:
                return selectedGarbageClass();
            case MEM_OBJECT_GROUP:
                ClassName garbage = selectedGarbageClass();
                // Without a single selection no object source is built.
                if (garbage == null) return null;
                return new ExistingObjectsSource(this, garbage);
            default:
                return null;
        }
    }

        /**
         * Reads the list at each call, so answers follow the current selection.
         */
        private ClassName selectedGarbageClass() {
            return panel.classList.getSingleSelected();
        }
}
