/*
 * Holds one step of a what-if computation: a source frame map, a target frame map and a
 * MethodTimeCalculator computed from them. Each derive method builds a new state from an optional
 * parent, changes one map, and only then calls compute, passing the finished state so that the
 * calculator sees the change. isFlagged then answers, per frame, whether any child falls outside
 * the source map or inside the target map, and caches the answers lazily.
 */
package com.alvero.snapshot;

import com.alvero.database.MethodTimeCalculator;
import com.alvero.n.binding.ContextKey;
import com.alvero.n.binding.ContextRegistry;
import com.alvero.n.binding.SupplierBinding;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;

public final class SettingsState {
    public final EventRef sourceValues;
    public final EventRef targetValues;
    private final MethodTimeCalculator settingsView;
    private EventRef cachedFlags;
    private EventRef cachedResults;

    /**
     * With a parent, both maps come from database.getMarker applied to the parent's maps, so
     * changes build on the parent's state. Without a parent, both start as fresh maps and the
     * source map is reset.
     */
    private SettingsState(@NotNull SnapshotDatabase database, @Nullable SettingsState parent) {
        this.settingsView = new MethodTimeCalculator(database);
        if (parent != null) {
            this.sourceValues = database.getMarker(parent.sourceValues);
            this.targetValues = database.getMarker(parent.targetValues);
        } else {
            this.sourceValues = database.getAllocationMap();
            this.targetValues = database.getAllocationMap();
            this.sourceValues.reset();
        }

    }

    @NotNull
    public MethodTimeCalculator getSettingsView() {
        MethodTimeCalculator view = this.settingsView;
        if (view == null) {
            throw new IllegalStateException("Method must not return null");
        } else {
            return view;
        }
    }

    @NotNull
    public static SettingsState deriveByTarget(@Nullable SettingsState parent, @NotNull SnapshotDatabase database, @NotNull MethodProbe targetProbe) {
        SettingsState result = new SettingsState(database, parent);
        // Adds only the probe's own frames to the target map, without their descendants.
        EventRef target = ProbeFactory.create(database, targetProbe);
        result.targetValues.union(target);
        result.settingsView.compute(null, result);
        return result;
    }

    @NotNull
    public static SettingsState deriveBySource(@Nullable SettingsState parent, @NotNull SnapshotDatabase database, @NotNull MethodProbe sourceProbe) {
        SettingsState result = new SettingsState(database, parent);
        EventRef source = ProbeFactory.create(database, sourceProbe);
        // Descendants are added before the subtraction, so the whole subtree under each matched
        // frame leaves the source map.
        ProbeFactory.addDescendants(database, source);
        result.sourceValues.subtract(source);
        result.settingsView.compute(null, result);
        return result;
    }

    public static SettingsState deriveWithFrame(@Nullable SettingsState parent, @NotNull SnapshotDatabase database, @NotNull CallFrame frame) {
        SettingsState result = new SettingsState(database, parent);
        result.targetValues.set(frame.getIndex());
        result.settingsView.compute(null, result);
        return result;
    }

    public static SettingsState deriveWithFrameSource(@Nullable SettingsState parent, @NotNull SnapshotDatabase database, @NotNull CallFrame sourceFrame) {
        SettingsState result = new SettingsState(database, parent);
        EventRef filter = database.getAllocationMap();
        filter.set(sourceFrame.getIndex());
        // Same as deriveBySource, but for one frame and its subtree.
        ProbeFactory.addDescendants(database, filter);
        result.sourceValues.subtract(filter);
        result.settingsView.compute(null, result);
        return result;
    }

    public static MethodTimeCalculator resolveSettings(MethodTimeCalculator parentView, @Nullable SettingsState child) {
        // A null child falls back to the parent's view.
        return child == null ? parentView : child.getSettingsView();
    }

    public static void attachSettings(@NotNull JComponent component, @Nullable SettingsState settings) {
        // Nothing is registered when settings is null.
        if (settings != null) {
            ContextRegistry.addContext(component, new SupplierBinding(ContextKey.WHAT_IF_SETTINGS, settings));
        }
    }

    public boolean isFlagged(@NotNull SnapshotDatabase database, int node) {
        // Both caches are created on the first query: cachedResults marks nodes already answered,
        // and cachedFlags holds the answer.
        if (this.cachedFlags == null) {
            this.cachedFlags = database.getAllocationMap();
            this.cachedResults = database.getAllocationMap();
        }

        if (this.cachedResults.get(node)) {
            return this.cachedFlags.get(node);
        } else {
            boolean flagged = this.computeFlagged(database, node);
            if (flagged) {
                // A positive answer is also cached for every ancestor above index 0, so those
                // ancestors later return true without a scan. For example, node 7 under 3 under
                // root 0 marks 7 and 3, and the loop stops at 0.
                for (int current = node; current > 0; current = database.getFrameParent(current)) {
                    this.cachedFlags.set(current);
                    this.cachedResults.set(current);
                }
            } else {
                this.cachedResults.set(node);
            }

            return flagged;
        }
    }

    /**
     * Walks the frame's children. Returns true at the first child that is outside the source map
     * or inside the target map, and false if the chain reaches -1 first.
     */
    private boolean computeFlagged(@NotNull SnapshotDatabase database, int rootFrame) {
        int codePoint = database.getFrameFirstChild(rootFrame);

        while (codePoint != -1) {
            if (this.sourceValues.get(codePoint) && !this.targetValues.get(codePoint)) {
                codePoint = database.getFrameNextSibling(codePoint);
            } else {
                return true;
            }
        }

        return false;
    }
}
