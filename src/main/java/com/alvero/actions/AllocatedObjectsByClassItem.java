/*
 * Sidebar entry that shows collected objects grouped by class. A GarbageClassPanel sits on top,
 * and below it are two allocation call trees (merged and by thread), a method list and object ages
 * for the selected classes. GarbageObjectsAction adds it only when
 * ClassGarbageStats.hasClass2Garbage reports per-class data. The three class-filtered views reach
 * the heap, snapshot and actions through their owner field.
 */
package com.alvero.actions;

import java.util.Arrays;
import java.util.List;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.heap.model.HeapSnapshot;
import com.alvero.n.actions.ActionGroup;
import com.alvero.heap.dominators.GarbageClassPanel;
import com.alvero.n.sidebar.NamedItem;
import com.alvero.views.AbstractView;
import com.alvero.views.ObjectAgesView;
import com.alvero.views.TabbedContentPanel;

class AllocatedObjectsByClassItem extends NamedItem {
    final HeapSnapshot heap;
    final ActionGroup actions;
    final SnapshotDatabase snapshot;
    final GarbageObjectsAction action;

    public AllocatedObjectsByClassItem(GarbageObjectsAction action, String name, HeapSnapshot heap, ActionGroup actions, SnapshotDatabase snapshot) {
        super(name);
        this.action = action;
        this.heap = heap;
        this.actions = actions;
        this.snapshot = snapshot;
    }

    @NotNull
    @Override
    public JComponent createContent() {
        // Created anew on each call. The three class-filtered views hold this item as owner, while
        // ObjectAgesView takes only the heap.
        final List<? extends AbstractView> slaves = Arrays.asList(
            new AllocCallTreeAllThreadsView(this, heap, "Call tree – All threads together"),
            new AllocCallTreeByThreadView(this, heap, "Call tree – By thread"),
            new AllocMethodListView(this, heap, "Method list"),
            new ObjectAgesView(heap)
        );

        final TabbedContentPanel<?> panel =
            new TabbedContentPanel<>(new GarbageClassPanel(heap, null, null, null), slaves);

        // A null component is turned into an IllegalStateException, so the @NotNull result is
        // never null.
        final JComponent component = panel.getComponent();
        if (component != null) {
            return component;
        }

        throw new IllegalStateException("Method must not return null");
    }
}
