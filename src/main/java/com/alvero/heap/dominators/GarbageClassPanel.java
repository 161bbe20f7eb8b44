/*
 * Shows a flat, single-level table of classes from a heap snapshot for per-class garbage
 * statistics, with rows supplied by a ClassTableModel built from this panel. The panel keeps the
 * snapshot and the three extra inputs as fields for that model, and GarbageSelectionProvider reads
 * the selected class from classList. As a TabContentSource it hands out itself as the component
 * and the class list as the context.
 */
package com.alvero.heap.dominators;

import com.alvero.actions.ExpandMode;
import com.alvero.deobfuscator.ClassName;
import com.alvero.snapshot.EventRef;
import com.alvero.snapshot.ProfileThread;
import com.alvero.heap.model.AgeRange;
import com.alvero.heap.model.ClassGarbageStats;
import com.alvero.heap.model.HeapSnapshot;
import com.alvero.ui.Anchor;
import com.alvero.ui.Fill;
import com.alvero.ui.LayoutConstraints;
import com.alvero.ui.PopupMenus;
import com.alvero.n.actions.ActionGroups;
import com.alvero.n.binding.ContextRegistry;
import com.alvero.export.ExportName;
import com.alvero.treetable.TableScrollPane;
import com.alvero.treetable.TreeTable;
import com.alvero.views.TabContentSource;

import java.awt.GridBagLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

public final class GarbageClassPanel extends JPanel implements TabContentSource {
    final HeapSnapshot snapshotInfo;
    final TreeTable<ClassName> classList;
    final ProfileThread garbageStats;
    final EventRef garbageOptions;
    final AgeRange settings;

    public GarbageClassPanel(HeapSnapshot snapshotInfo, ProfileThread garbageStats, EventRef garbageOptions,
            AgeRange settings) {
        super(new GridBagLayout());
        // Only the snapshot is required; the other three inputs are stored as given, null
        // included.
        if (snapshotInfo == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        this.snapshotInfo = snapshotInfo;
        this.garbageStats = garbageStats;
        this.garbageOptions = garbageOptions;
        this.settings = settings;

        ClassTableModel classTableModel = new ClassTableModel(this);
        // The empty-table text tells a snapshot with no per-class garbage data apart from a
        // pattern that matched nothing.
        boolean hasStats = ClassGarbageStats.hasClass2Garbage(snapshotInfo.getSnapshotInfo());
        String emptyMessage = hasStats ? "No class matches the specified pattern"
                : "No per-class garbage statistics was recorded in this snapshot";
        classList = new TreeTable<ClassName>(classTableModel, "garbage-class-list", emptyMessage,
                new ExportName("Allocated objects by class"));
        // Rows form a flat list, so no root expand handles are shown.
        classList.setShowRootHandles(false);

        // Weights of 1.0 with Fill.BOTH let the scroll pane take all the space in the grid bag.
        add(new TableScrollPane(classList), new LayoutConstraints(0, 0, 1, 1, 1.0, 1.0, Anchor.CENTER, Fill.BOTH));
        PopupMenus.setPopupMenu(classList, ActionGroups.memPopupGroup(ExpandMode.NO_EXPAND_FOR_A_LIST));
        // The provider is registered on the panel itself rather than on the table.
        ContextRegistry.addContext(this, new GarbageSelectionProvider(this));
    }

    @Override
    public JComponent createComponent() {
        if (this == null) throw new IllegalStateException("Method must not return null");
        return this;
    }

    @Override
    public TreeTable getContext() {
        TreeTable result = classList;
        if (result == null) throw new IllegalStateException("Method must not return null");
        return result;
    }
}
