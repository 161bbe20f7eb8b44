/*
 * Keeps a row only if the delegate accepts it; a RowData row must also pass the owner's difference
 * options panel, judged on its first count, unless that panel is null.
 */
package com.alvero.calltree;

import com.alvero.treetable.RowFilter;
import org.jetbrains.annotations.NotNull;

final class MethodListFilter implements RowFilter {
    private final RowFilter<RowNode> delegate;
    @NotNull
    final MethodListPanel owner;

    public MethodListFilter(MethodListPanel owner, RowFilter delegate) {
        this.owner = owner;
        this.delegate = delegate;
    }

    public boolean acceptNode(@NotNull RowNode node) {
        if (node == null) throw new IllegalArgumentException("Parameter 1 must not be null");

        if (!delegate.accept(node))
            return false;
        else if (!(node instanceof RowData))
            return true;
        else {
            // Every RowData here is expected to carry a SourcePoint; the cast throws otherwise.
            SourcePoint s = (SourcePoint) ((RowData) node).data;
            return owner.filterCheckBox == null || owner.filterCheckBox.accepts(s.counts[0]);
        }
    }

    @Override
    public boolean accept(Object node) {
        if (node == null) throw new IllegalArgumentException("Parameter 1 must not be null");

        return acceptNode((RowNode) node);
    }

}
