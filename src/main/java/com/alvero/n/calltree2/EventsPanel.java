/*
 * Builds the Events view: a table list on the left and four tabs on the right for events by table,
 * timeline, call tree and CPU usage estimation. When the session has a controller, it also adds a
 * probe toolbar with Manage Probes and Clear buttons. Selecting a table in the list expands it in
 * the table tree and may select it on the timeline. The show methods let other views jump to a
 * given tab and event. The tab index constants must match the order in which tabs are added, since
 * updateTabSelection compares the selected index against them.
 */
package com.alvero.n.calltree2;

import com.alvero.api.ControllerImpl;
import com.alvero.report.UsageStatistics;
import com.alvero.snapshot.ConfigProperties;
import com.alvero.snapshot.EventFilter;
import com.alvero.snapshot.EventTable;
import com.alvero.snapshot.ItemRef;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.ui.Anchor;
import com.alvero.ui.CostType;
import com.alvero.ui.Fill;
import com.alvero.ui.FormBuilder;
import com.alvero.ui.HelpHint;
import com.alvero.ui.HelpTopics;
import com.alvero.ui.IconCache;
import com.alvero.ui.LayoutConstraints;
import com.alvero.ui.LineSeparator;
import com.alvero.ui.Orientation;
import com.alvero.ui.SplitPane;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.TabPane;
import com.alvero.n.actions.LabeledActionFactory;
import com.alvero.n.binding.ContextKey;
import com.alvero.n.binding.ContextRegistry;
import com.alvero.n.binding.SupplierBinding;
import com.alvero.n.triggers.SnapshotCapturePanel;
import com.alvero.util.Asserts;
import com.alvero.util.CleanupException;
import com.alvero.util.Dialogs;
import com.alvero.util.ObjectRef;
import org.jetbrains.annotations.NotNull;

import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.HashMap;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

public final class EventsPanel extends JPanel {
    public static final String EVENTS_TITLE = "Events";
    public static final Icon EVENTS_ICON = IconCache.loadIcon("/events.png");
    public static final String EVENTS_BY_TABLE_TITLE = "Events by Table";
    public static final String EVENT_TIMELINE_TITLE = "Event Timeline";
    /**
     * Must equal the position at which the timeline tab is added; the constructor checks the tab
     * count right after adding it.
     */
    private static final int TIMELINE_TAB_INDEX = 1;
    public static final String EVENT_CALL_TREE_TITLE = "Event Call Tree";
    /**
     * The call tree tab is the third one added; unlike the timeline index, no count check follows
     * its addTab.
     */
    private static final int CALL_TREE_TAB_INDEX = 2;

    final TimelinePanel timelinePanel;

    /**
     * True when an unfiltered filter was passed in; read through isSnapshot.
     */
    private final boolean snapshot;

    final TableSelectionPanel listPanel;

    private final ExpansionTreePanel tablePanel;
    private final CallTreeView callTreePanel;
    private final CpuUsagePanel cpuPanel;
    private final TabPane tabs;
    final EventColors header;

    public EventsPanel(SnapshotDatabase session, EventFilter unfiltered, HashMap<EventTable, ColumnSelection> eventMap,
                       TableScope section, LabeledActionFactory helpComponents)
    {
        super(new GridBagLayout());

        if (session == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (section == null) {
            throw new IllegalArgumentException("Parameter 4 must not be null");
        }

        UsageStatistics.tagByOwnClass(this);

        header = new EventColors(session, section);

        ContextRegistry.addContext(this, new SupplierBinding(ContextKey.VIEW_FLAVOR, CostType.OTHER));

        this.snapshot = unfiltered != null;

        ProbeToolbar toolbar;
        final ControllerImpl controller = session.getController();
        // Without a controller no toolbar or probe loader is built, and toolbar stays null, so
        // only the split pane is added below.
        if (controller != null) {
            final FormBuilder formBuilder = new FormBuilder(4);

            final JButton manageProbesButton = SwingUtils.createButton(
                "Manage Probes...", "View and change state of registered probes",
                event -> {
                    // Modes are fetched under the agent progress helper and wrapped in a
                    // ProbeModes. The dialog edits its own copy, so oldModes keeps the state from
                    // before editing.
                    final ObjectRef<ProbeModes> ref1 = new ObjectRef<>();
                    SnapshotCapturePanel.runWithAgentProgress(() -> ref1.setValue(new ProbeModes(controller.getProbes())));
                    final ProbeModes oldModes = ref1.requireValue();

                    final ProbeDialog probeDialog = new ProbeDialog(oldModes);

                    if (probeDialog.prompt("Manage Probes").isOk()) {
                        // Only probes whose mode changed are sent. For example, if just one probe
                        // went from OFF to ON, diff holds that single entry. An empty diff sends
                        // nothing and reports no changes.
                        final ProbeModes diff = ProbeModes.diff(oldModes, probeDialog.getModes());
                        if (!diff.isEmpty()) {
                            SnapshotCapturePanel.runWithAgentProgress(() -> controller.setProbes(diff.getModes()));

                            Dialogs.showInfo("Probe configuration has been changed");
                        } else {
                            Dialogs.showInfo("No changes have been made");
                        }
                    }
                }, false);
            SwingUtils.registerComponent(manageProbesButton);

            formBuilder.addFixed(manageProbesButton).setInsets(new Insets(5, 10, 5, 5));

            final JButton clearProbesButton = SwingUtils.createButton(
                "Clear...", "Clear probe results in all tables or in particular tables only",
                new ClearTablesAction(this, controller, session), false);
            SwingUtils.registerComponent(clearProbesButton);

            formBuilder.addFixed(clearProbesButton).setInsets(new Insets(5, 5, 5, 5));

            formBuilder.addStretchCell();

            // The help row needs the factory, so a controller without one is treated as a broken
            // precondition.
            if (helpComponents == null) {
                Asserts.fail();
            }

            formBuilder.addFixed(helpComponents.createLabeledRow(
                "Not all functionality is available in this live view. To perform comprehensive analysis, capture snapshot:"))
                .setInsets(new Insets(5, 5, 5, 5));

            // The separator spans all four columns the FormBuilder was created with.
            formBuilder.addHorizontal(new LineSeparator()).setGridWidth(4);

            toolbar = new ProbeToolbar(this, new GridBagLayout());
            formBuilder.addCellsTo(toolbar);

            // The loader task gets this panel as the component to update, and its refresh asks
            // this notifier to check alarms.
            final AlarmNotifier loader = new AlarmNotifier(session);
            new ProbeLoaderTask(this, session, this, loader);
        } else {
            toolbar = null;
        }

        this.listPanel = new TableSelectionPanel(session, unfiltered, header);
        // Null selections are ignored. Otherwise the table is expanded in the tree and, if the
        // flag allows and the timeline is showing, selected there.
        listPanel.addSelectionListener(eventTable -> {
            if (eventTable == null) {
                return;
            }
            showEvent(eventTable);
        });

        tablePanel = new ExpansionTreePanel(session, unfiltered, eventMap, this);

        timelinePanel = new TimelinePanel(this, session, unfiltered, header);

        callTreePanel = new CallTreeView(this, session, unfiltered, header);

        cpuPanel = CpuUsagePanel.create(session);

        tabs = new EventTabs(this);

        // Each add is followed by a count check, so the index constants stay aligned with tab
        // order.
        tabs.addTab(EVENTS_BY_TABLE_TITLE, tablePanel);
        if (tabs.getTabCount() != 1) {
            Asserts.fail();
        }

        tabs.addTab(EVENT_TIMELINE_TITLE, timelinePanel);
        if (tabs.getTabCount() != TIMELINE_TAB_INDEX + 1) {
            Asserts.fail();
        }

        tabs.addTab(EVENT_CALL_TREE_TITLE, callTreePanel);

        tabs.addTab("CPU Usage Estimation", cpuPanel);

        // Config flag, default true, that opens the view on the timeline tab instead of the first
        // tab.
        if (ConfigProperties.getBoolean("yjp.select.timeline", true)) {
            tabs.setSelectedIndex(TIMELINE_TAB_INDEX);
        }

        tabs.addChangeListener(e -> {
            updateTabSelection();
        });

        // The change listener only fires on later switches, so one direct call puts the list in
        // the right mode for the initial tab.
        updateTabSelection();

        final SplitPane splitPane = new SplitPane(Orientation.LEFT_AND_RIGHT);

        splitPane.setFirstComponent(listPanel);
        splitPane.setSecondComponent(tabs);
        splitPane.setProportion(0.15);

        // The toolbar sits in row 0 and stretches only horizontally; the split pane in row 1 takes
        // all extra height.
        if (toolbar != null) {
            add(toolbar, new LayoutConstraints(0, 0, 1, 1,
                1.0, 0, Anchor.CENTER, Fill.BOTH));
        }

        add(splitPane, new LayoutConstraints(0, 1, 1, 1,
            1.0, 1.0, Anchor.CENTER, Fill.BOTH));

        ContextRegistry.addHint(this, new HelpHint(HelpTopics.probes,
            "Event recording with Probes: overview"));

        ContextRegistry.addHint(this, new HelpHint(HelpTopics.probesUi,
            "Events in UI"));
    }

    /**
     * The list is in configuring mode only while the timeline (1) or call tree (2) tab is
     * selected; for example, the CPU tab at index 3 gives false.
     */
    private void updateTabSelection() {
        final int selectedIndex = tabs.getSelectedIndex();
        final boolean configuring =
            selectedIndex == TIMELINE_TAB_INDEX || selectedIndex == CALL_TREE_TAB_INDEX;
        listPanel.setConfiguring(configuring);
    }

    /**
     * Config flag, default true, that makes a table picked in the list also be selected on the
     * timeline when that tab is showing.
     */
    private static final boolean SELECT_EVENT_ON_TIMELINE =
        ConfigProperties.getBoolean("yjp.timeline.select.event", true);

    /**
     * Walks this panel's component tree and maps each CallTreePanel's node to its column config.
     * If two panels share a node, the one visited later wins.
     */
    @NotNull
    public HashMap<EventTable, ColumnSelection> collectEventMap() {
        final HashMap<EventTable, ColumnSelection> result = new HashMap<>();
        SwingUtils.forEachOfType(this, CallTreePanel.class, panel -> {
            final ColumnSelection oldSelection = result.put(panel.node, panel.columnConfig);
        });
        return result;
    }

    /**
     * Selects the event's container in the list, switches to the table tab, then expands the path
     * to the event in the tree.
     */
    public void showEventsByTable(@NotNull ItemRef event, boolean ensureVisible) {
        if (event == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        listPanel.setSelection(event.container);
        tabs.setSelectedComponent(tablePanel);
        tablePanel.expandPath(event, ensureVisible);
    }

    /**
     * Runs from the list selection listener. It ends by focusing the first focusable component of
     * the table tab, if there is one.
     */
    private void showEvent(@NotNull EventTable eventTable) {
        if (eventTable == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        tablePanel.expandAncestors(eventTable);

        if (SELECT_EVENT_ON_TIMELINE && timelinePanel.isShowing()) {
            timelinePanel.selectTableEvent(eventTable);
        }

        final JComponent tree = SwingUtils.findFocusableComponent(tablePanel);
        if (tree != null) {
            tree.requestFocus();
        }
    }

    /**
     * Switches to the timeline tab before asking it to show the event, then focuses it when a
     * focusable component exists.
     */
    public void showTimelineEvent(@NotNull ItemRef event) {
        if (event == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        tabs.setSelectedComponent(timelinePanel);
        timelinePanel.showEvent(event);

        final JComponent timeline = SwingUtils.findFocusableComponent(timelinePanel);
        if (timeline != null) {
            timeline.requestFocus();
        }
    }

    /**
     * Rejects an event whose frame at index is zero or negative, since it has no stack trace.
     * Otherwise it switches to the call tree tab and shows that event there.
     */
    public void showCallTree(EventTable node, int index) {
        if (node.getFrameAt(index) <= 0) {
            throw new CleanupException("The event has no associated stack trace, thus cannot be opened in Call Tree");
        }
        tabs.setSelectedComponent(callTreePanel);
        callTreePanel.showInCallTree(node, index);
    }

    public void showCpuUsage(@NotNull EventFilter filter) {
        if (filter == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        // The filter's result feeds the CPU panel; the second argument is passed as null.
        tabs.setSelectedComponent(cpuPanel);
        cpuPanel.updateData(filter.toResult(), null);
    }

    public boolean isSnapshot() {
        return snapshot;
    }
}
