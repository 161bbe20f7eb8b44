/*
 * A tree table for the merged call tree. It keeps a reference to its panel and creates its own
 * default narrowing settings.
 */
package com.alvero.calltree;

import com.alvero.export.ExportName;
import com.alvero.treetable.FilteredTreeModel;
import com.alvero.treetable.NarrowMode;
import com.alvero.treetable.NarrowingOptions;
import com.alvero.treetable.SearchScope;
import com.alvero.treetable.TreeTable;
import org.jetbrains.annotations.NotNull;

/**
 * Tree table for the merged call tree. It keeps its panel so holders of the table can reach the
 * view.
 */
class MergedTreeTable extends TreeTable<RowNode> {
    /**
     * Set once in the constructor, so any holder of the table can reach the panel that shows it.
     */
    final MergedTreePanel panel;

    public MergedTreeTable(
            MergedTreePanel panel, FilteredTreeModel model,
            String title, String emptyText, ExportName export) {
        super(model, title, emptyText, export);
        this.panel = panel;
    }

    @NotNull
    @Override
    protected NarrowingOptions createDefaultSettings() {
        // Every call builds a fresh options object that searches existing rows and narrows down.
        NarrowingOptions settings = new NarrowingOptions(SearchScope.EXISTING, NarrowMode.NARROW_DOWN);
        if (settings != null) {
            return settings;
        } else {
            throw new IllegalStateException("Method must not return null");
        }
    }
}
