/*
 * Tab content that splits a target object set into shallow size ranges and shows one row per
 * range. The ShallowSizeRangeModel reads this panel's snapshot and target to build the rows. The
 * ShallowSizeTable displays them, and the DistributionViewProvider exposes group actions and the
 * target set through the context registry. Each row's ObjectRecord carries its SizeRange as
 * target, and rangeOf is the shared way to unwrap it.
 */
package com.alvero.heap.dominators;

import com.alvero.actions.ExpandMode;
import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.SnapshotObject;
import com.alvero.ui.Anchor;
import com.alvero.ui.Fill;
import com.alvero.ui.LayoutConstraints;
import com.alvero.ui.PopupMenus;
import com.alvero.n.actions.ActionGroups;
import com.alvero.n.binding.ContextRegistry;
import com.alvero.export.ExportName;
import com.alvero.n.allocations.ObjectRecord;
import com.alvero.treetable.TableScrollPane;
import com.alvero.treetable.TreeTable;
import com.alvero.views.TabContentSource;

import java.awt.GridBagLayout;

import javax.annotation.Nonnull;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Panel that displays objects grouped by shallow size
 */
public final class ObjectDistributionPanel extends JPanel implements TabContentSource<ObjectRecord> {

    final HeapSnapshot snapshot;
    final SnapshotObject target;

    private final TreeTable<ObjectRecord> table;

    public ObjectDistributionPanel(HeapSnapshot snapshot, SnapshotObject target) {
        super(new GridBagLayout());
        this.snapshot = snapshot;
        this.target = target;

        // The model must be created after snapshot and target are assigned, because its
        // constructor reads both to compute totals.
        ShallowSizeRangeModel model = new ShallowSizeRangeModel(this);
        table = new ShallowSizeTable(this, model, "objects_by_shallow_size", "No objects to show", new ExportName("Object distribution by shallow size"));
        table.setShowRootHandles(false);
        add(new TableScrollPane(table), new LayoutConstraints(0, 0, 1, 1, 1.0, 1.0, Anchor.CENTER, Fill.BOTH));
        PopupMenus.setPopupMenu(table, ActionGroups.memPopupGroup(ExpandMode.NO_EXPAND_FOR_A_LIST));
        // Registered last, so the provider's group factory is bound to the fully built table.
        ContextRegistry.addContext(this, new DistributionViewProvider(this, table));
    }

    /**
     * The panel is its own tab component, so each call returns the same instance.
     */
    @Override
    public JComponent createComponent() {
        return this;
    }

    @Override
    public TreeTable<ObjectRecord> getContext() {
        return table;
    }

    /**
     * Assumes every row's target is a SizeRange. A record from another model fails with a
     * ClassCastException.
     */
    @Nonnull
    static SizeRange rangeOf(@Nonnull ObjectRecord record) {
        SizeRange res = (SizeRange) record.target;
        return res;
    }
}
