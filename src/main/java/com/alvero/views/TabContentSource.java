/*
 * Supplies the upper component of a tabbed content panel and the tree table whose selection drives
 * the tabs.
 */
package com.alvero.views;

import com.alvero.treetable.TreeTable;
import com.alvero.report.UsageStatistics;

import javax.swing.JComponent;

public interface TabContentSource<T> {
    JComponent createComponent();

    /**
     * Tags the created component with the implementing class for usage statistics.
     */
    default JComponent getTabComponent() {
        JComponent comp = UsageStatistics.tagComponentByClass(createComponent(), getClass());
        if (comp == null) throw new IllegalStateException("Method must not return null");
        return comp;
    }

    TreeTable<T> getContext();
}
