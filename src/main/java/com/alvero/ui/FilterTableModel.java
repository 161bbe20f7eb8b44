/*
 * Turns the panel's list of Setting filters into a two-column table model with a name column and a
 * patterns column. Roots are re-read from panel.filters through getFilters on every getRoots call.
 * Edits arrive through setValueAt, are gated by isCellEditable, and reach setFilterEnabled. For
 * column 0, setFilterEnabled changes the filter's enabled flag and then fires a node change on the
 * panel table's data model. applySelection is the helper the column cells share to show a filter's
 * state.
 */
package com.alvero.ui;

import com.alvero.snapshot.Setting;
import com.alvero.treetable.ColumnDefinition;
import com.alvero.treetable.FilteredTreeModel;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.swing.JCheckBox;

/**
 * Table model whose rows are the filters of the owning FiltersPanel. Only column 0 (checkbox plus
 * name) is editable, and toggling it persists through the filter store.
 */
final class FilterTableModel extends FilteredTreeModel {
    final FiltersPanel panel;

    public FilterTableModel(final FiltersPanel panel) {
        // Starts with no rows. Rows come from getRoots, which reads the panel's filter list each
        // time it is called.
        super(new Setting[0]);
        this.panel = panel;
        final List<ColumnDefinition<Setting>> columns = new ArrayList<ColumnDefinition<Setting>>();
        // Case-insensitive ordering, so names such as "Abc" and "abc" compare as equal.
        final ColumnDefinition<Setting> nameColumn = new ColumnDefinition<Setting>("Filter Name", (left, right) -> left.getName().compareToIgnoreCase(right.getName()), new FilterNameColumn(this, panel));
        nameColumn.preferredWidth = 0;
        nameColumn.renderer = new FilterToggleAction(this, panel);
        columns.add(nameColumn);
        // Sorts by getValue, while the cell displays the joined getLines text.
        columns.add(new ColumnDefinition<Setting>("Patterns", Comparator.comparing(Setting::getValue), new FilterPatternsColumn(this, panel)));
        this.setColumns(columns, 0);
    }

    /**
     * Shared by the name editor and the toggle renderer. The checkbox mirrors isEnabled, and
     * realSelection is passed to addText unchanged.
     */
    final void applySelection(final Setting filter, final JCheckBox toggle, final RichLabel nameLabel, final boolean realSelection) {
        // All three arguments are required, and any null throws before the checkbox or the label
        // is touched.
        if (filter == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (toggle == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        if (nameLabel == null) {
            throw new IllegalArgumentException("Parameter 3 must not be null");
        }
        // Sets the checkbox rather than toggling it, so it always shows the filter's stored flag.
        toggle.setSelected(filter.isEnabled());
        nameLabel.addText(filter.getName(), StyledColor.DEFAULT, realSelection);
    }

    @NotNull
    protected Setting[] getFilters() {
        // Copies the list into an array, so the returned roots do not change if the panel's list
        // changes later.
        final Setting[] filters = this.panel.filters.toArray(new Setting[0]);
        if (filters == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return filters;
    }

    /**
     * Only column 0 is editable, whatever the filter; for example, column 1 gives false.
     */
    public boolean isFilterEditable(@NotNull final Setting filter, final int column) {
        if (filter == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        return column == 0;
    }

    public void setFilterEnabled(@NotNull final Setting filter, final int column, final Object value) {
        if (filter == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        // value is checked before the column, so a null value throws even for columns whose edits
        // would be ignored.
        if (value == null) {
            throw new IllegalArgumentException("Parameter 3 must not be null");
        }
        // Edits to any column other than 0 are ignored. For column 0, value must be a Boolean or
        // the cast throws.
        switch (column) {
            case 0 ->
            {
                filter.setEnabled((boolean) value);
                // Runs after setEnabled so the store receives the new enabled state.
                this.panel.table.getDataModel().fireNodeChanged(filter);
            }
        }
    }

    @Override
    public void setValueAt(final Object item, final int column, final Object value) {
        // These checks run before the cast, so a null item or value throws
        // IllegalArgumentException rather than a NullPointerException.
        if (item == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (value == null) {
            throw new IllegalArgumentException("Parameter 3 must not be null");
        }
        // A row that is not a Setting throws ClassCastException here.
        this.setFilterEnabled((Setting) item, column, value);
    }

    /**
     * Delegates to isFilterEditable, so whether a cell is editable never depends on the filter
     * itself.
     */
    @Override
    public boolean isCellEditable(final Object item, final int column) {
        if (item == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        // A row that is not a Setting throws ClassCastException here as well.
        return this.isFilterEditable((Setting) item, column);
    }

    @Override
    protected Object[] getRoots() {
        // A new array is built on every call, so rows added to panel.filters appear at the next
        // call.
        final Object[] roots = this.getFilters();
        if (roots == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return roots;
    }
}
