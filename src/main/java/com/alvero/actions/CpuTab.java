/*
 * Sidebar item for the CPU part of a snapshot comparison. On request, it builds a method list over
 * the merged snapshot and three detail views: back traces, callees list and merged callees. All of
 * them share the same snapshot and metric columns and are joined in a tabbed content panel. The
 * columns are the diff, old, new and invocation-count metrics that SnapshotComparison assembles.
 */
package com.alvero.actions;

import com.alvero.snapshot.ProfileMetric;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.ui.CostType;
import com.alvero.ui.HelpHint;
import com.alvero.ui.HelpTopics;
import com.alvero.n.actions.ActionGroup;
import com.alvero.n.actions.ActionGroups;
import com.alvero.calltree.MethodListPanel;
import com.alvero.export.ExportName;
import com.alvero.n.sidebar.NamedItem;
import com.alvero.views.AbstractView;
import com.alvero.views.BackTracesView;
import com.alvero.views.CalleesListView;
import com.alvero.views.MergedCalleesListView;
import com.alvero.views.TabbedContentPanel;

import java.util.Arrays;
import java.util.List;

import javax.swing.JComponent;

class CpuTab extends NamedItem {
    final SnapshotDatabase snapshot;
    final ProfileMetric[] columns;
    final CostType profileType;
    final ActionGroup treeAction;
    final SnapshotComparison owner;

    public CpuTab(SnapshotComparison owner, String title, SnapshotDatabase snapshot,
            ProfileMetric[] columns, CostType profileType, ActionGroup treeAction) {
        super(title);
        this.owner = owner;
        this.snapshot = snapshot;
        this.columns = columns;
        this.profileType = profileType;
        this.treeAction = treeAction;
    }

    @Override
    public JComponent createContent() {
        // Every view gets the same columns array, so all of them show the same metrics in the same
        // order as the method list.
        BackTracesView backTracesView = new BackTracesView(this.snapshot, this.columns);
        // The callees list uses this tab's cost type and the CPU popup group, with a help hint
        // tied to the callees-list help topic.
        CalleesListView calleesListView = new CalleesListView(this.snapshot, this.profileType,
                this.columns,
                null,
                "cpu-diff-callees-list",
                "There are no methods, matching the specified pattern, that consumed more than 1 ms of CPU time",
                ActionGroups.cpuPopupGroup(), new HelpHint(HelpTopics.cpuCalleesListView,
                "Callees list: find out which methods were called from certain methods"));
        MergedCalleesListView mergedCalleesListView = new MergedCalleesListView(this.snapshot,
                this.columns);
        List<AbstractView<?>> views = Arrays.asList(backTracesView, calleesListView, mergedCalleesListView);
        // The method list takes the tree action group passed in by SnapshotComparison, along with
        // the same cost type and columns as the views.
        MethodListPanel methodListPanel = new MethodListPanel(this.snapshot, this.profileType, this.columns, null, "cpu-diff-method-list", new ExportName("Snapshot comparison"), this.treeAction, MethodListPanel.TITLE, "No difference",
                true);
        // TabbedContentPanel pairs the method list with the three views. The result is its
        // component, not any single view.
        TabbedContentPanel<?> tabbed = new TabbedContentPanel<>(methodListPanel, views);
        JComponent component = tabbed.getComponent();
        if (component == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return component;
    }
}
