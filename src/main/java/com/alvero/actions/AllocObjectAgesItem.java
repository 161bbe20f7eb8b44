/*
 * Sidebar entry of the life-span group that shows object ages with drill-down panes. Each
 * createContent call builds a fresh slave list of a classes view, a merged-thread call tree and a
 * method list, both filtered by age range. It puts that list under an AgeView of the heap in a
 * TabbedContentPanel. The two age views read the heap, snapshot and actions back through their
 * owner field.
 */
package com.alvero.actions;

import java.util.Arrays;
import java.util.List;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.heap.model.HeapSnapshot;
import com.alvero.n.actions.ActionGroup;
import com.alvero.heap.dominators.AgeView;
import com.alvero.n.sidebar.NamedItem;
import com.alvero.views.AbstractView;
import com.alvero.views.ClassesView;
import com.alvero.views.TabbedContentPanel;

class AllocObjectAgesItem extends NamedItem {
    final HeapSnapshot heap;
    final ActionGroup actions;
    final SnapshotDatabase snapshot;
    final GarbageObjectsAction action;

    public AllocObjectAgesItem(GarbageObjectsAction action, String name, HeapSnapshot heap, ActionGroup actions, SnapshotDatabase snapshot) {
        super(name);
        this.action = action;
        this.heap = heap;
        this.actions = actions;
        this.snapshot = snapshot;
    }

    @NotNull
    @Override
    public JComponent createContent() {
        // Built on every call, unlike the site items, which share one slave list made by
        // GarbageObjectsAction.
        final List<? extends AbstractView> slaves = Arrays.asList(
            new ClassesView(heap),
            new AllocAgeCallTreeView(this, heap, "Call tree – All threads together"),
            new AllocAgeMethodListView(this, heap, "Method list")
        );
        final TabbedContentPanel<?> panel =
            new TabbedContentPanel<>(new AgeView(heap, null, null, null), slaves);

        // A null component is turned into an IllegalStateException, so the @NotNull result is
        // never null.
        final JComponent component = panel.getComponent();
        if (component != null) {
            return component;
        }

        throw new IllegalStateException("Method must not return null");
    }
}
