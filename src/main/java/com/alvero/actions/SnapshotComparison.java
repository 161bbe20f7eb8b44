/*
 * Menu entry that compares the current tab's snapshot (the base) with one other open snapshot and
 * opens the result as a new tab in the base snapshot's view. showComparison first sorts the two
 * into old and new. It then builds up to three sidebar groups: object counts, CPU profiling over a
 * tree merged from both snapshots, and exceptions. The merge fills an id mapping that is inverted
 * and handed to the columns that read the new snapshot. The groups, a header naming both files,
 * and the merged snapshot stored in CompareSnapshotsAction.registry together make up the panel
 * placed in the tab.
 */
package com.alvero.actions;

import com.alvero.util.collections.IntCounterMap;
import com.alvero.snapshot.ProfileMetric;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.snapshot.SnapshotHeader;
import com.alvero.database.MethodTimeCalculator;
import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.Reachability;
import com.alvero.ui.CellKind;
import com.alvero.ui.CostType;
import com.alvero.ui.FormBuilder;
import com.alvero.ui.HelpHint;
import com.alvero.ui.HelpTopics;
import com.alvero.ui.Icons;
import com.alvero.ui.RichLabel;
import com.alvero.ui.SettingsRegistry;
import com.alvero.ui.Spacing;
import com.alvero.ui.StyledColor;
import com.alvero.ui.TabbedPane;
import com.alvero.ui.UndoManager;
import com.alvero.n.actions.ActionGroup;
import com.alvero.n.actions.ActionGroups;
import com.alvero.n.binding.ContextRegistry;
import com.alvero.n.binding.UiContext;
import com.alvero.n.binding.ViewContext;
import com.alvero.calltree.TreeMerger;
import com.alvero.heap.dominators.ClassSummary;
import com.alvero.heap.dominators.ObjectCounts;
import com.alvero.heap.dominators.SelectedClassStats;
import com.alvero.legend.ThrowCountMeasure;
import com.alvero.n.sidebar.ItemGroup;
import com.alvero.n.sidebar.NamedItem;
import com.alvero.n.sidebar.SelectorPanel;
import com.alvero.util.ArrayUtil;
import com.alvero.util.Asserts;
import com.alvero.util.CleanupException;
import com.alvero.util.FileUtils2;

import java.util.ArrayList;

import javax.swing.JComponent;

final class SnapshotComparison extends RecentSessionAction {
    /**
     * The snapshot of the tab the popup was opened from. The result tab goes into this snapshot's
     * view even when it turns out to be the newer one.
     */
    private final SnapshotDatabase baseSnapshot;
    private final SnapshotDatabase newSnapshot;
    final CompareSnapshotsAction owner;

    public SnapshotComparison(CompareSnapshotsAction owner, SnapshotDatabase baseSnapshot, SnapshotDatabase newSnapshot) {
        this.owner = owner;
        if (baseSnapshot == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (newSnapshot == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        this.baseSnapshot = baseSnapshot;
        this.newSnapshot = newSnapshot;
        // The entry label and icon come from the other snapshot, so the popup entries differ by
        // that file.
        setName(SnapshotDatabase.getFilePath(this.newSnapshot.requireSnapshotFile()));
        setSmallIcon(Icons.iconFor(this.newSnapshot.getSnapshotHeader()));
    }

    @Override
    public void performAction(UiContext context) {
        if (context == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        showComparison((ViewContext) context);
    }

    public void showComparison(ViewContext context) {
        if (context == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        // Decide which snapshot is older: by uptime within one session, else by time, else by file date
        Boolean baseIsOlder = null;
        SnapshotHeader baseHeader = this.baseSnapshot.getSnapshotHeader();
        SnapshotHeader newHeader = this.newSnapshot.getSnapshotHeader();
        // A session id of 0 on either side sends the decision straight to file dates. Example:
        // with the same nonzero session and uptimes of 5e9 and 8e9 ns, the base is older; equal
        // uptimes give false, so the other snapshot becomes the baseline.
        if (baseHeader.sessionId != 0L && newHeader.sessionId != 0L) {
            if (baseHeader.sessionId == newHeader.sessionId) {
                long baseUptime = this.baseSnapshot.getUptimeNs();
                long newUptime = this.newSnapshot.getUptimeNs();
                baseIsOlder = baseUptime < newUptime;
            } else {
                long baseTotalTime = this.baseSnapshot.getTotalTime();
                long newTotalTime = this.newSnapshot.getTotalTime();
                // A total time of 0 on either side leaves baseIsOlder null, so the file-date
                // fallback decides.
                if (baseTotalTime != 0L && newTotalTime != 0L) {
                    baseIsOlder = baseTotalTime < newTotalTime;
                }
            }
        }
        if (baseIsOlder == null) {
            long baseModified = this.baseSnapshot.requireSnapshotFile().lastModified();
            long newModified = this.newSnapshot.requireSnapshotFile().lastModified();
            // Equal modification times also give false, which makes the other snapshot the
            // baseline.
            baseIsOlder = baseModified < newModified;
        }
        SnapshotDatabase oldSnapshot;
        SnapshotDatabase newSnapshot;
        if (baseIsOlder.booleanValue()) {
            oldSnapshot = this.baseSnapshot;
            newSnapshot = this.newSnapshot;
        } else {
            oldSnapshot = this.newSnapshot;
            newSnapshot = this.baseSnapshot;
        }
        // Both snapshots must agree on hasSnapshotHeaderData. A mismatch aborts with a
        // CleanupException before any merge or tab is built.
        if (oldSnapshot.hasSnapshotHeaderData() != newSnapshot.hasSnapshotHeaderData()) {
            throw new CleanupException("A HPROF snapshot with CPU samples can only be compared with another HPROF snapshot with CPU samples");
        }
        // True means a samples comparison. The object and exceptions groups are skipped, and the
        // time columns count samples instead of milliseconds.
        boolean samplesComparison = oldSnapshot.hasSnapshotHeaderData();
        ArrayList<ItemGroup> groups = new ArrayList<>();
        if (!samplesComparison) {
            ObjectCounts objectCounts1;
            ObjectCounts objectCounts2;
            HeapSnapshot unprocessedHeapSnapshot1 = oldSnapshot.getHeapSnapshot();
            HeapSnapshot unprocessedHeapSnapshot2 = newSnapshot.getHeapSnapshot();
            // With full heap snapshots on both sides, the options dialog offers reachability
            // scopes. If either is missing, class summaries of the two snapshots are used and no
            // dialog is shown.
            if (unprocessedHeapSnapshot1 != null && unprocessedHeapSnapshot2 != null) {
                // Statistics are initialised on both heap snapshots before the dialog, so this
                // work is done even if the user then cancels.
                unprocessedHeapSnapshot1.initStatistics();
                unprocessedHeapSnapshot2.initStatistics();
                CompareSnapshotPanel dialog = new CompareSnapshotPanel(this);
                // Cancelling returns without adding any tab or group.
                if (!dialog.prompt("Snapshot Comparison Options").isOk()) {
                    return;
                }
                // One reachability selection is applied to both snapshots, so both counts use the
                // same scope.
                Reachability[] reachabilityScopes = dialog.scopesPanel.selectedReachabilities();
                objectCounts1 = new SelectedClassStats(unprocessedHeapSnapshot1, reachabilityScopes);
                objectCounts2 = new SelectedClassStats(unprocessedHeapSnapshot2, reachabilityScopes);
            } else {
                objectCounts1 = new ClassSummary(oldSnapshot);
                objectCounts2 = new ClassSummary(newSnapshot);
            }
            // Both object tabs share one pair of counts, old first and new second.
            groups.add(new ItemGroup("Objects",
                    new ClassesTab(this, "Classes", objectCounts1, objectCounts2),
                    new ClassesAndPackagesTab(this, "Classes and packages", objectCounts1, objectCounts2)));
        }
        MethodTimeCalculator config1 = oldSnapshot.getConfig();
        MethodTimeCalculator config2 = newSnapshot.getConfig();
        IntCounterMap offsets = new IntCounterMap();
        // mergeTrees fills offsets as it builds the merged snapshot that the CPU and exceptions
        // tabs display.
        SnapshotDatabase mergedSnapshot = TreeMerger.mergeTrees(oldSnapshot, newSnapshot, offsets);
        // Inverted merge mapping, passed to the new snapshot's columns
        IntCounterMap reverseOffsets = new IntCounterMap();
        // Each entry is stored with key and value swapped; for example, an entry 7 -> 12 in
        // offsets becomes 12 -> 7 in reverseOffsets.
        offsets.forEachEntry((key, value) -> {
            reverseOffsets.put(value, key);
            return true;
        });
        // The CPU group is built only when both snapshots have a method time calculator.
        boolean cpuComparison = config1 != null && config2 != null;
        if (cpuComparison) {
            // Invocation counts need telemetry on both sides. Without it, the three
            // invocation-count metrics stay null and are dropped below.
            boolean telemetryAvailable = oldSnapshot.telemetryEnabled && newSnapshot.telemetryEnabled;
            OldTimeColumn time1 = new OldTimeColumn(this, config1, samplesComparison);
            OldInvocationCountColumn invocationCount1 = telemetryAvailable
                    ? new OldInvocationCountColumn(this, config1)
                    : null;
            // Columns reading the new snapshot go through reverseOffsets, while the old-snapshot
            // columns use the old calculator directly.
            AllocationSamplesMetric allocationSamples = new AllocationSamplesMetric(this, config2, reverseOffsets, samplesComparison);
            AllocationInvCountMetric invocationCount2 = telemetryAvailable
                    ? new AllocationInvCountMetric(this, config2, reverseOffsets)
                    : null;
            // The diff metric works on the merged snapshot's calculator and takes the new column,
            // then the old one; the invocation diff likewise takes new, then old.
            DiffMeasure diff = new DiffMeasure(this, mergedSnapshot.requireConfig(), allocationSamples, time1, samplesComparison);
            InvocationCountDiff invocationCountDiff = telemetryAvailable
                    ? new InvocationCountDiff(this, mergedSnapshot.requireConfig(), invocationCount2, invocationCount1)
                    : null;
            // removeNulls drops the absent telemetry columns. The array therefore has three
            // entries without telemetry and six with it, with diff first.
            ProfileMetric[] values = ArrayUtil.removeNulls(new ProfileMetric[]{diff, time1, allocationSamples, invocationCountDiff, invocationCount1, invocationCount2});
            ActionGroup treeAction = ActionGroups.cpuPopupGroup();
            CostType profileType = CostType.CPU;
            ArrayList<NamedItem> tabs = new ArrayList<>();
            // Both CPU tabs view the merged snapshot with the same metric array and popup group.
            tabs.add(new CallTreeDiffPanel(this, "Call tree", mergedSnapshot, values, treeAction, profileType));
            tabs.add(new CpuTab(this, "Method list", mergedSnapshot, values, profileType, treeAction));
            groups.add(new ItemGroup("CPU Profiling", tabs));
        }
        // The exceptions group is built only when neither snapshot is vanilla HPROF and this is
        // not a samples comparison.
        if (!oldSnapshot.isVanillaHprof() && !newSnapshot.isVanillaHprof() && !samplesComparison) {
            ArrayList<ThrowCountMeasure> columns = new ArrayList<>();
            // The diff and old columns pass null offsets; only the new column maps through
            // reverseOffsets, as the new-side CPU columns do.
            columns.add(new CountDiffColumn(this, mergedSnapshot.getHeapInfo(), null));
            columns.add(new OldCountColumn(this, oldSnapshot.getHeapInfo(), null));
            columns.add(new NewCountColumn(this, newSnapshot.getHeapInfo(), reverseOffsets));
            ArrayList<NamedItem> tabs = new ArrayList<>();
            tabs.add(new ExceptionsTab(this, "Exceptions", mergedSnapshot, columns));
            groups.add(new ItemGroup("Exceptions", tabs));
        }
        // At least one group must exist. For example, a samples comparison where either calculator
        // is null leaves the list empty and trips Asserts.fail.
        if (groups.isEmpty()) {
            Asserts.fail();
        }
        // The header has two rows, each made of a caption and a file-name label. Both captions get
        // the same anchor and insets.
        FormBuilder form = new FormBuilder(3);
        JComponent snapshotLabel1 = putNameValue("Old snapshot (the baseline):");
        form.add(snapshotLabel1).anchor(13).insets(0, 0, 0, 10);
        // The arrow hint marks the base snapshot: on the old row when the base was older, on the
        // new row otherwise.
        JComponent snapshotLabel2 = createSnapshotLabel(oldSnapshot, baseIsOlder.booleanValue());
        form.add(snapshotLabel2);
        form.nextRow();
        JComponent snapshotLabel3 = putNameValue("New snapshot:");
        form.add(snapshotLabel3).anchor(13).insets(0, 0, 0, 10);
        JComponent snapshotLabel4 = createSnapshotLabel(newSnapshot, !baseIsOlder.booleanValue());
        form.add(snapshotLabel4);
        form.nextRow();
        JComponent header = form.build();
        header.setOpaque(false);
        SelectorPanel side = new SelectorPanel(groups.toArray(new ItemGroup[0]),
                header, null, CostType.CPU);
        ContextRegistry.addHint(side, new HelpHint(HelpTopics.compareSnapshots, "Snapshot comparison"));
        // The merged snapshot is registered on the side panel, so code holding the panel can look
        // it up through CompareSnapshotsAction.registry.
        CompareSnapshotsAction.registry.set(side, mergedSnapshot);
        // The tab goes into the view of the base snapshot, not of the older one. If no view is
        // found, Asserts.fail is called.
        TabbedPane tabs = SettingsRegistry.createAndConfigureFrame().getSettings().findSnapshotView(this.baseSnapshot);
        if (tabs == null) {
            Asserts.fail();
        }
        // The context state is saved before addTab changes the pane.
        UndoManager.saveState(context);
        // The title uses the other snapshot's file name without its extension, so a file
        // run2.snapshot gives "Comparison with run2".
        tabs.addTab("Comparison with " + FileUtils2.stripExtension(this.newSnapshot
                .requireSnapshotFile().getName()), side);
    }

    /**
     * Returns a component-kind rich label holding only the given caption text.
     */
    private JComponent putNameValue(String name) {
        if (name == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        RichLabel label = new RichLabel(CellKind.COMPONENT);
        label.appendText(name);
        return label;
    }

    /**
     * Label with the snapshot's file name minus its extension. When isBase is true, a small gap
     * and a hint-coloured "← this snapshot" note follow it.
     */
    private JComponent createSnapshotLabel(SnapshotDatabase snapshot, boolean isBase) {
        if (snapshot == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        RichLabel label = new RichLabel(CellKind.COMPONENT);
        label.appendText(FileUtils2.stripExtension(snapshot.requireSnapshotFile().getName()));
        if (isBase) {
            label.appendGap(Spacing.small);
            label.appendStyled("\u2190 this snapshot", StyledColor.HINT);
        }
        return label;
    }
}
