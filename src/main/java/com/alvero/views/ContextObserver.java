/*
 * Watches the selection of a tree table. On each change it drops every cached tab panel of its
 * owner and then rebuilds the selected one. convert rejects null and otherwise returns the
 * selected value unchanged.
 */
package com.alvero.views;

import com.alvero.treetable.SelectionSummary;
import com.alvero.treetable.TreeTable;

class ContextObserver extends SelectionSummary<Object> {
    final TabbedContentPanel owner;

    public ContextObserver(TabbedContentPanel owner, TreeTable table) {
        super(table);
        this.owner = owner;
    }

    @Override
    protected Object convert(Object src) {
        if (src == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        Object br = src;
        if (br == null) throw new IllegalStateException("Method must not return null");
        return br;
    }

    @Override
    protected void onValueChanged(Object value) {
        owner.clearCache();
        owner.refreshSelectedTab();
    }
}
