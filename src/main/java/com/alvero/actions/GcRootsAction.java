/*
 * Opens the GC roots view of a snapshot. createComponent gets the heap through
 * snapshot.requireLoaderInfo and returns the component that a new GcRootsView builds, throwing
 * IllegalStateException if that is null. The action is enabled while the context has a record set.
 */
package com.alvero.actions;

import javax.swing.Icon;
import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

import com.alvero.snapshot.SettingsState;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.heap.model.HeapSnapshot;
import com.alvero.n.binding.UiContext;
import com.alvero.n.binding.ViewContext;
import com.alvero.explorer.outgoing.GcRootsView;

public final class GcRootsAction extends OpenAction {
    public GcRootsAction() {
        super(false);
    }

    @Override
    @NotNull
    protected String getTitle() {
        return "GC Roots";
    }

    @Override
    protected Icon getIcon() {
        // No icon, whereas GarbageObjectsAction loads one.
        return null;
    }

    @NotNull
    @Override
    protected JComponent createComponent(@NotNull SnapshotDatabase snapshot, SettingsState state,
        int viewFlags) {
        HeapSnapshot heap = snapshot.requireLoaderInfo();
        JComponent component = new GcRootsView(heap).createComponent();
        if (component != null) {
            return component;
        }
        throw new IllegalStateException("Method must not return null");
    }

    public void updateEnabled(@NotNull final ViewContext activeStack) {
        // Asks getRecordSet, where GarbageObjectsAction asks getRecordSetFromTab.
        setEnabled(activeStack.getRecordSet() != null);
    }

    @Override
    public void updateEnabled(@NotNull UiContext context) {
        // The cast assumes every UiContext passed here is a ViewContext, and any other type throws
        // ClassCastException.
        updateEnabled((ViewContext) context);
    }
}
