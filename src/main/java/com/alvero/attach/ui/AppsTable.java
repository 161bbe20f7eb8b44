/*
 * Tree table of the applications panel. During construction it adds the connection actions to its
 * action group. When that behaviour is asked for, it toggles the expansion of the selected
 * connection. A static field hands the panel to validateSource, because TreeTable's constructor
 * calls that method before the owner field is assigned.
 */
package com.alvero.attach.ui;

import com.alvero.ui.SwingUtils;
import com.alvero.n.actions.ActionGroup;
import com.alvero.n.binding.UiContext;
import com.alvero.export.ExportName;
import com.alvero.treetable.FilteredTreeModel;
import com.alvero.treetable.TreeTable;
import com.alvero.util.CleanupException;

class AppsTable extends TreeTable<AttachNode>
{
        final AppsPanel owner;
    /**
     * The panel whose table is being built: TreeTable's constructor calls validateSource before
     * owner is set.
     */
    private static AppsPanel building;
    
    public AppsTable(final AppsPanel owner, final FilteredTreeModel model, final String prefixForPrefs, final String customName, final ExportName baseExportName) {
        // The building call runs as an argument, before super, so the static field is set by the
        // time TreeTable's constructor calls validateSource.
        super(building(owner, model), prefixForPrefs, customName, baseExportName);
        this.owner = owner;
        // Clearing the field afterwards stops the static reference from keeping the panel alive.
        building = null;
    }

    private static FilteredTreeModel building(final AppsPanel owner, final FilteredTreeModel model) {
        building = owner;
        return model;
    }
    
    @Override
    protected boolean isEnabledByDefault() {
        final AttachNode row = this.owner.table.getSingleSelected();
        if (row == null) {
            throw new CleanupException("Nothing is selected");
        }
        if (row instanceof ConnectionNode) {
            if (this.owner.table.isValueExpanded(row)) {
                this.owner.table.collapseValue(row);
            }
            else {
                this.owner.table.expandValue(row);
            }
        }
        row.rename((String)null);
        return true;
    }
    
    @Override
    protected void validateSource(final ActionGroup<UiContext> actions) {
        if (actions == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        // While the super constructor is running, this.owner is still null, so the panel comes
        // from the static field.
        final AppsPanel owner = this.owner != null ? this.owner : building;
        // Adds, in order: profile a new connection, remove, edit, and then the filters menu, each
        // group after a separator.
        actions.addSeparator();
        actions.addAction(new ProfileAction(owner));
        actions.addAction(new RemoveAction2(owner));
        actions.addAction(new EditAction(owner));
        actions.addSeparator();
        actions.addAction(new FiltersAction(owner));
        // Binding the group to the table makes the Delete and Alt+Enter accelerators work while
        // the table has focus.
        SwingUtils.bindKeyActions(this, actions);
    }
}
