/*
 * Supplies the name of the class in the single selected row of a tree table to context lookups;
 * only CLASS_NAME_OBJ yields a value, and every other key gets null.
 */
package com.alvero.heap.dominators;

import com.alvero.heap.model.ClassName;
import com.alvero.n.binding.ContextKey;
import com.alvero.n.binding.UiContext;
import com.alvero.n.allocations.ObjectRecord;
import com.alvero.treetable.TreeTable;

public final class ClassNameValueProvider extends UiContext {
    private final TreeTable<ObjectRecord> tree;

    public ClassNameValueProvider(TreeTable<ObjectRecord> tree) {
        if (tree == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        this.tree = tree;
    }

    @Override
    public Object getValue(ContextKey key) {
        if (key == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        switch (key) {
            case CLASS_NAME_OBJ:
                ObjectRecord data = tree.getSingleSelected();
                // Without a single selected row there is no class to name.
                if (data == null) return null;
                // The cast expects the row's target to be a ClassName; a row holding any other
                // kind of target throws ClassCastException here.
                return ((ClassName) data.target).getName();
            default:
                return null;
        }
    }
}
