/*
 * Panel for one kind of recorded Java EE event (database, web or JNDI) showing a call tree above
 * and details for the selected node below. Option check boxes feed an OptionsChangeListener that
 * copies their state into the CallTreeModel and redraws the tree, while a SelectionRefresher calls
 * refresh whenever the tree selection changes. refresh gathers the selected calls, marks their
 * recorded events in an EventRef and hands that set to the lower CallTreePanel, as back traces
 * with two StatsSeries for database and JNDI, otherwise as merged callees with method time
 * columns. The constructor ends by calling refresh once so the lower panel matches the initial
 * selection.
 */
package com.alvero.n.calltree;

import com.alvero.actions.HelpAction;
import com.alvero.database.InvocationCountColumn;
import com.alvero.database.MethodTimeCalculator;
import com.alvero.database.MethodTimeColumn;
import com.alvero.snapshot.BitIterator;
import com.alvero.snapshot.DataSourceType;
import com.alvero.snapshot.EventRef;
import com.alvero.snapshot.MethodProbe;
import com.alvero.snapshot.ProbeFactory;
import com.alvero.snapshot.ProfileMetric;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.ui.Anchor;
import com.alvero.ui.Fill;
import com.alvero.ui.FormPanel2;
import com.alvero.ui.HelpHint;
import com.alvero.ui.HelpTopics;
import com.alvero.ui.IconCache;
import com.alvero.ui.LayoutConstraints;
import com.alvero.ui.Orientation;
import com.alvero.ui.PopupMenus;
import com.alvero.ui.SplitPane;
import com.alvero.ui.SwingUtil;
import com.alvero.ui.TreeAutoExpander;
import com.alvero.n.actions.ActionGroups;
import com.alvero.n.binding.ContextRegistry;
import com.alvero.export.ExportName;
import com.alvero.calltree.CallTreeValueProvider;
import com.alvero.treetable.TableScrollPane;
import com.alvero.treetable.TreeTable;
import com.alvero.util.ArrayUtil;
import com.alvero.util.Assertions;
import com.alvero.util.EdtCheck;
import com.alvero.util.CollectionUtils;

import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.HashSet;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

public final class CallStatsPanel extends JPanel {
    /**
     * Tree table over selector; refresh reads its single selection.
     */
    final TreeTable<TreeNode> view;
    final CallTreeModel selector;

    private final DataSourceType type;
    /**
     * True for DATABASE and JNDI; picks the back-trace branch in refresh and is passed to
     * CallTreePanel.
     */
    private final boolean useTime;
    final JCheckBox hideNestedCheck;
    final JCheckBox groupByTypeCheck;
    final JCheckBox prepareCheck;
    final JCheckBox hideZeroCheck;
    private final CallTreePanel statsPanel;

    public CallStatsPanel(SnapshotDatabase profile, MethodTimeCalculator settings, String title, ExportName exportName, DataSourceType type) {
        super(new GridBagLayout());
        if (profile == null)
            throw new IllegalArgumentException("Parameter 1 must not be null");
        if (exportName == null)
            throw new IllegalArgumentException("Parameter 4 must not be null");
        if (type == null)
            throw new IllegalArgumentException("Parameter 5 must not be null");
        EdtCheck.check();
        this.useTime = type == DataSourceType.DATABASE || type == DataSourceType.JNDI;
        this.type = type;
        this.selector = new CallTreeModel(profile, type);
        // No refs of this type means nothing was recorded at all; this drives both the empty-tree
        // hint and whether the lower pane is attached.
        boolean noEvents = profile.getRefs(type).isEmpty();
        String hintText = emptyMessage(type, noEvents);
        view = new TreeTable<TreeNode>(selector, title, hintText, exportName);
        hideNestedCheck = SwingUtil.checkBox("Hide _nested calls");
        // Selected by default; OptionsChangeListener copies it into the model's filtering flag
        // whenever any option changes.
        hideNestedCheck.setSelected(true);
        hideNestedCheck.addActionListener(new OptionsChangeListener(this));
        add(hideNestedCheck, new LayoutConstraints(0, 0, 1, 1, 0, 0, Anchor.WEST, Fill.NONE, new Insets(5, 10, 3, 10)));
        // Both boxes are always created because OptionsChangeListener reads them for every type;
        // only DATABASE adds them to the layout and wires them, so for other types they keep their
        // initial state.
        groupByTypeCheck = SwingUtil.checkBox("_Group queries by type");
        prepareCheck = SwingUtil.checkBox("_Include prepareStatement()/prepareCall()");
        if (type == DataSourceType.DATABASE) {
            groupByTypeCheck.addActionListener(new OptionsChangeListener(this));
            add(groupByTypeCheck, new LayoutConstraints(1, 0, 1, 1, 0, 0, Anchor.WEST, Fill.NONE, new Insets(5, 0, 3, 10)));
            prepareCheck.addActionListener(new OptionsChangeListener(this));
            add(prepareCheck, new LayoutConstraints(2, 0, 1, 1, 0, 0, Anchor.WEST, Fill.NONE, new Insets(5, 0, 3, 10)));
        }
        hideZeroCheck = SwingUtil.checkBox("Hide _zero time calls");
        hideZeroCheck.setSelected(false);
        hideZeroCheck.addActionListener(new OptionsChangeListener(this));
        // Column 3 is fixed, so for non-database types columns 1 and 2 stay empty.
        add(hideZeroCheck, new LayoutConstraints(3, 0, 1, 1, 0, 0, Anchor.WEST, Fill.NONE, new Insets(5, 0, 3, 10)));
        FormPanel2 panel = new FormPanel2();
        panel.addIcon(IconCache.loadIcon("/hint-16.png"));
        panel.addHorizontalSpace(5);
        panel.addLabel("This view is based on recorded ");
        panel.addAction(HelpAction.createHelpAction(HelpTopics.probesUi, null, "events"));
        panel.addLabel(". Use \"Events\" tab for advanced analytics.");
        // weightx 1 on this last column absorbs the spare width, pushing the hint to the right
        // while the check boxes stay on the left.
        add(panel, new LayoutConstraints(4, 0, 1, 1, 1, 0, Anchor.EAST, Fill.NONE, new Insets(5, 0, 3, 10)));
        SplitPane split = new SplitPane(Orientation.TOP_AND_BOTTOM);
        split.setProportion(0.4);
        // Row 1 spans all five option columns and takes all vertical weight.
        add(split, new LayoutConstraints(0, 1, 5, 1, 1, 1, Anchor.CENTER, Fill.BOTH));
        split.setFirstComponent(new TableScrollPane(view));
        TreeAutoExpander.install(view);
        ContextRegistry.addContext(view, new CallTreeValueProvider(view));
        ContextRegistry.addHint(view, new HelpHint(HelpTopics.cpuHighLevel, "Java EE statistics"));
        PopupMenus.setPopupMenu(view, ActionGroups.minimalisticPopupGroup());

        statsPanel = new CallTreePanel(profile, useTime);
        // Without any recorded events the lower pane is left empty; statsPanel still exists so
        // refresh can call it.
        if (!noEvents) {
            split.setSecondComponent(statsPanel);
        } else {
            Assertions.check();
        }

        // Not stored: the SelectionRefresher is handed view and reacts to its selection changes by
        // calling refresh.
        new SelectionRefresher(this, view, profile, settings);
        // Brings the lower pane in line with the selection present at construction.
        refresh(profile, settings, view);
    }

    /**
     * settings may be null, which only matters outside the back-trace case, where it leads to
     * showNoBackTraces.
     */
    final void refresh(SnapshotDatabase profile, MethodTimeCalculator settings, TreeTable<TreeNode> view) {
        if (profile == null)
            throw new IllegalArgumentException("Parameter 1 must not be null");
        if (view == null)
            throw new IllegalArgumentException("Parameter 3 must not be null");
        TreeNode selectedNode = view.getSingleSelected();
        // Without a single selected node the lower pane shows its no-method state.
        if (selectedNode == null) {
            statsPanel.showNoMethodSelected();
            return;
        }
        ArrayList<CallNode> nodes = new ArrayList<CallNode>();
        // A group node stands for all its child calls; any other node type leaves nodes empty and
        // produces an empty event set.
        if (selectedNode instanceof MethodGroupNode) {
            MethodGroupNode group = (MethodGroupNode) selectedNode;
            CollectionUtils.addAll(nodes, group.children);
        } else if (selectedNode instanceof CallNode) {
            nodes.add((CallNode) selectedNode);
        }
        // Merge the recorded events of all selected calls
        EventRef cycle = profile.getAllocationMap();
        for (CallNode node : nodes) {
            // Each entry of counts is an event index that gets marked in cycle.
            for (int i = node.counts.size() - 1; i >= 0; i--) {
                cycle.mark(node.counts.get(i));
            }
        }
        if (useTime) {
            CallNode[] methods = nodes.toArray(new CallNode[0]);
            // Two series over the same calls, the first built with useTime true and the second
            // with false; StatsSeries turns each into a per-event sum.
            statsPanel.showBackTraces(cycle, new ProfileMetric[]{new StatsSeries(true, methods, profile, type), new StatsSeries(false, methods, profile, type)});
        } else if (settings == null) {
            statsPanel.showNoBackTraces();
        } else {
            HashSet<MethodProbe> probeSet = new HashSet<MethodProbe>();
            BitIterator probeIterator = cycle.iterator();
            // Each marked event maps to its method probe; the HashSet drops repeats so each method
            // appears once in the merged callees.
            while (probeIterator.advance()) {
                MethodProbe probe = profile.getMethodOrNull(probeIterator.getCurrent());
                probeSet.add(probe);
            }
            // The invocation count column is included only when profile.telemetryEnabled;
            // otherwise its slot is null and removeNulls drops it, leaving just the time column.
            statsPanel.showMergedCallees(probeSet.toArray(MethodProbe.EMPTY_ARRAY), ArrayUtil.removeNulls(new ProfileMetric[]{new MethodTimeColumn(settings), (profile.telemetryEnabled ? new InvocationCountColumn(settings) : null)}), cycle);
        }
    }

    /**
     * Picks the empty-tree hint: the plain wording when the snapshot has no events of the type at
     * all, the 1 ms wording when some exist; any type other than the three listed throws.
     */
    private static String emptyMessage(DataSourceType type, boolean empty) {
        if (type == null)
            throw new IllegalArgumentException("Parameter 1 must not be null");
        switch (type) {
            case DATABASE: {
                String str = empty ? "No database events recorded" : "No database events longer than 1 ms recorded";
                if (str == null)
                    break;
                return str;
            }
            case WEB: {
                String str = empty ? "No web requests recorded" : "No web requests longer than 1 ms recorded";
                if (str == null)
                    break;
                return str;
            }
            case JNDI: {
                String str = empty ? "No JNDI calls recorded" : "No JNDI calls longer than 1 ms recorded";
                if (str == null)
                    break;
                return str;
            }
            default:
                throw new RuntimeException();
        }
        throw new IllegalStateException("Method must not return null");
    }
}
