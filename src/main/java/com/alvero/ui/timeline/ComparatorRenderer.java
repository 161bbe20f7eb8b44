/*
 * Renders a NamedComparator list item by setting the item title to the comparator's name string.
 */
package com.alvero.ui.timeline;

import com.alvero.ui.ListItemRenderer;

final class ComparatorRenderer
    extends ListItemRenderer {
    private ComparatorRenderer() {}

    protected void renderComparator(NamedComparator argComparator) {
        if (argComparator == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        setTitle(argComparator.name);
    }

    @Override
    protected void renderValue(Object argValue) {
        if (argValue == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        // Any non-null value that is not a NamedComparator throws ClassCastException here, so only
        // comparator lists can use this renderer.
        renderComparator((NamedComparator) argValue);
    }

    // Access constructor; the marker argument is ignored
    public ComparatorRenderer(ConstructorMarker argTag) {
        this();
    }
}
