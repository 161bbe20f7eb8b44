/*
 * Builds the monitor-usage tab: a tree table of contention edges grouped by waiter, owner and
 * class. Controls above the table choose the grouping order and hide self-loop edges, and a
 * back-trace panel sits below it. Edges come from the profile's MonitorStats through visibleEdges
 * into the tree; the checkbox and reload both reset the tree's edges and call refreshNow.
 * Selection and global filter changes lead to updateDetails, which loads the selected node's edges
 * into the two metric series and shows their back traces.
 */
package com.alvero.monitor.contention;

import com.alvero.snapshot.EventRef;
import com.alvero.snapshot.ProfileMetric;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.ui.Anchor;
import com.alvero.ui.CostType;
import com.alvero.ui.Fill;
import com.alvero.ui.FilterListener;
import com.alvero.ui.FilterManager;
import com.alvero.ui.ItemComboBox;
import com.alvero.ui.LayoutConstraints;
import com.alvero.ui.Orientation;
import com.alvero.ui.SplitPane;
import com.alvero.ui.SwingUtil;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.TreeAutoExpander;
import com.alvero.n.binding.ContextKey;
import com.alvero.n.binding.ContextRegistry;
import com.alvero.n.binding.SupplierBinding;
import com.alvero.export.ExportName;
import com.alvero.treetable.SelectionSummary;
import com.alvero.treetable.TableScrollPane;
import com.alvero.treetable.TreeTable;
import com.alvero.views.TabContentSource;
import com.alvero.util.CollectionUtils;
import com.alvero.util.EdtCheck;

import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

public final class MonitorPanel extends JPanel implements TabContentSource {
    /**
     * Default grouping order; groupRolesCopy starts as this same array instance and is passed to
     * the renderer and the tree.
     */
    static final ThreadRole[] groupRoles = { ThreadRole.WAITER, ThreadRole.OWNER, ThreadRole.CLASS };
    private final TreeTable<TreeNode> table;
    final AbstractMonitorTree tree;
    private final BackTracePanel backTracePanel;
    final ItemComboBox<ThreadRole> groupByChooser;
    final ItemComboBox<ThreadRole> secondGroupChooser;
    private final FilterListener refreshListener;
    private final SnapshotDatabase profile;
    final ThreadRelationRenderer sorter;
    ThreadRole[] groupRolesCopy;
    private final JCheckBox blockedOnly;
    private final ContentionTimeSeries monitorRows;
    private final ContentionCountSeries ownerRows;
    private final SelectionSummary<TreeNode> detailsModel;
    /**
     * Above zero while refreshTable runs, so updateDetails calls arriving during the rebuild are
     * skipped; refreshNow runs updateDetails once afterwards.
     */
    private int refreshDepth;

    public MonitorPanel(final SnapshotDatabase profile, final String perspectiveId) {
        super(new GridBagLayout());
        if (profile == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        EdtCheck.check();
        this.profile = profile;
        final MonitorStats stats = profile.getThreadInfo();
        this.monitorRows = new ContentionTimeSeries(stats);
        this.ownerRows = new ContentionCountSeries(stats);
        this.groupRolesCopy = MonitorPanel.groupRoles;
        this.sorter = new ThreadRelationRenderer(this.groupRolesCopy, profile);
        // visibleEdges runs here before blockedOnly is assigned, so the initial tree gets all
        // edges.
        this.tree = new ThreadRowData(this, this.monitorRows, this.ownerRows, this.sorter, this.visibleEdges(), this.groupRolesCopy, stats);
        ContextRegistry.addContext(this, new SupplierBinding(ContextKey.VIEW_FLAVOR, CostType.OTHER));
        this.table = new TreeTable<>(this.tree, "monitors", perspectiveId, new ExportName("Monitor usage statistics"));
        TreeAutoExpander.install(this.table);
        this.tree.setFilters(new NodeFilter[] { new RelationFilter(this) });
        final RoleChangeListener changeHandler = new RoleChangeListener(this);
        final RoleCellRenderer roleRenderer = new RoleCellRenderer();
        this.groupByChooser = SwingUtils.createComboBox(MonitorPanel.groupRoles);
        this.groupByChooser.setRenderer(roleRenderer);
        this.groupByChooser.addItemListener(changeHandler);
        this.groupByChooser.setSelectedItem(ThreadRole.WAITER);
        this.add(SwingUtil.label("_Group by", this.groupByChooser), new LayoutConstraints(0, 1, 1, 1, 0.0, 0.0, Anchor.WEST, Fill.NONE, new Insets(0, 10, 5, 10)));
        this.add(this.groupByChooser, new LayoutConstraints(1, 1, 1, 1, 0.0, 0.0, Anchor.WEST, Fill.NONE, new Insets(0, 0, 5, 10)));
        this.secondGroupChooser = SwingUtils.createComboBox(new ThreadRole[] { ThreadRole.OWNER, ThreadRole.CLASS });
        this.secondGroupChooser.setRenderer(roleRenderer);
        this.secondGroupChooser.addItemListener(changeHandler);
        this.add(SwingUtil.label("th_en group by", this.secondGroupChooser), new LayoutConstraints(2, 1, 1, 1, 0.0, 0.0, Anchor.WEST, Fill.NONE, new Insets(0, 0, 5, 10)));
        this.add(this.secondGroupChooser, new LayoutConstraints(3, 1, 1, 1, 0.0, 0.0, Anchor.WEST, Fill.NONE, new Insets(0, 0, 5, 20)));
        this.blockedOnly = SwingUtil.checkBox("Show _blocked threads only");
        // Toggling the checkbox swaps the tree's edge list and rebuilds the table.
        this.blockedOnly.addActionListener(e -> {
            this.tree.setEdges(this.visibleEdges());
            this.refreshNow();
        });
        this.add(this.blockedOnly, new LayoutConstraints(4, 1, 1, 1, 0.0, 0.0, Anchor.WEST, Fill.NONE, new Insets(0, 0, 5, 0)));
        final SplitPane sp = new SplitPane(Orientation.TOP_AND_BOTTOM);
        sp.setProportion(0.4);
        this.add(sp, new LayoutConstraints(0, 2, 6, 1, 1.0, 1.0, Anchor.CENTER, Fill.BOTH));
        sp.setFirstComponent(new TableScrollPane(this.table));
        this.backTracePanel = new BackTracePanel(profile);
        sp.setSecondComponent(this.backTracePanel);
        // The same listener instance is added in addNotify and removed in removeNotify, so it is
        // kept in a field.
        this.refreshListener = this::updateDetails;
        this.detailsModel = new ThreadLabelCell(this, this.table);
        // Replaces the second chooser's initial items with every role except the first chooser's
        // selection.
        this.syncGroupChoices();
    }

    /**
     * A null checkbox during construction counts as unchecked and returns the stats' own list.
     * When checked, a new list without self-loop edges is built: edges A (self-loop) and B give
     * just B.
     */
    private ArrayList<ContentionEdge> visibleEdges() {
        final boolean onlyBlocked = this.blockedOnly != null && this.blockedOnly.isSelected();
        final ArrayList<ContentionEdge> allEdges = this.profile.getThreadInfo().getEdges();
        if (!onlyBlocked) {
            return allEdges;
        }
        final ArrayList<ContentionEdge> result = new ArrayList<ContentionEdge>();
        for (final ContentionEdge edge : allEdges) {
            if (!edge.isSelfLoop()) {
                result.add(edge);
            }
        }
        return result;
    }

    @Override
    public JComponent createComponent() {
        return this;
    }

    @Override
    public TreeTable getContext() {
        return this.table;
    }

    @Override
    public void addNotify() {
        super.addNotify();
        // Listens to global filter changes only while in the component hierarchy; removal also
        // invalidates the profile in FilterManager.
        FilterManager.getInstance().addListener(this.refreshListener);
    }

    @Override
    public void removeNotify() {
        FilterManager.getInstance().removeListener(this.refreshListener);
        FilterManager.getInstance().invalidate(this.profile);
        super.removeNotify();
    }

    private void refreshTable() {
        this.table.refreshTree();
    }

    /**
     * A counter rather than a flag, so nested refreshes stay suppressed until the outermost one
     * ends; the finally block restores it even if refreshing throws.
     */
    final void refreshNow() {
        ++this.refreshDepth;
        try {
            this.refreshTable();
        }
        finally {
            --this.refreshDepth;
        }
        this.updateDetails();
    }

    final void updateDetails() {
        if (this.refreshDepth > 0) {
            return;
        }
        // Details are reset first, so with no single selection the summary stays empty and the
        // hint is shown.
        this.detailsModel.resetValue();
        final TreeNode group = (TreeNode)this.table.getSingleSelected();
        if (group == null) {
            this.backTracePanel.showHint();
            return;
        }
        final ArrayList<ContentionEdge> selectedEdges = new ArrayList<ContentionEdge>();
        CollectionUtils.addAll(selectedEdges, group.edges);
        // Each edge's back-trace frame index is marked in the event reference, which then drives
        // what the back-trace view shows.
        final EventRef rows = this.profile.getAllocationMap();
        for (final ContentionEdge edge : selectedEdges) {
            rows.mark(edge.backTrace.getIndex());
        }
        // Both series are loaded with the selected edges before they are passed as the back-trace
        // columns.
        this.monitorRows.load(selectedEdges);
        this.ownerRows.load(selectedEdges);
        this.backTracePanel.showBackTraces(rows, new ProfileMetric[] { this.monitorRows, this.ownerRows });
    }

    /**
     * collect runs on the calling thread; only the tree update and refresh are moved to the event
     * dispatch thread.
     */
    public void reload() {
        this.profile.getThreadInfo().collect();
        SwingUtils.runOnEdt(() -> {
            this.tree.setEdges(this.visibleEdges());
            this.refreshNow();
        });
    }

    /**
     * Example: with OWNER selected first, the second chooser ends up holding WAITER and CLASS in
     * that order.
     */
    final void syncGroupChoices() {
        final ComboBoxModel<ThreadRole> g1Model = this.groupByChooser.getModel();
        final Object currentG1 = g1Model.getSelectedItem();
        final DefaultComboBoxModel<ThreadRole> g2Model = (DefaultComboBoxModel<ThreadRole>)this.secondGroupChooser.getModel();
        g2Model.removeAllElements();
        for (int i = 0; i < g1Model.getSize(); ++i) {
            final ThreadRole role = (ThreadRole)g1Model.getElementAt(i);
            if (role != currentG1) {
                g2Model.addElement(role);
            }
        }
    }
}
