/*
 * Hosts the probes call tree for one events tab. Each visible event table becomes a CallTreeNode
 * metric, and the tree is rebuilt from those metrics when the event colors change or a refresh is
 * requested while the panel is showing. Menu actions read back from here: selectedEvents and
 * findNode walk rows up their parent frames to find those under the frame focused in the tree, and
 * nodes lists the tables that have counts so menus can offer them.
 */
package com.alvero.n.calltree2;

import com.alvero.util.collections.IntSet;
import com.alvero.ui.CostType;
import com.alvero.util.Asserts;

import java.awt.GridBagLayout;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JPanel;

import com.alvero.calltree.CallTreeView2;
import com.alvero.export.ExportName;
import com.alvero.ide.IdeActionGroup;
import com.alvero.n.actions.ActionGroup;
import com.alvero.n.actions.ActionGroups;
import com.alvero.n.binding.FocusContextFactory;
import com.alvero.report.UsageStatistics;
import com.alvero.snapshot.BitSetCursor;
import com.alvero.snapshot.CallFrame;
import com.alvero.snapshot.EventFilter;
import com.alvero.snapshot.EventTable;
import com.alvero.snapshot.ItemRef;
import com.alvero.snapshot.ProfileMetric;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.ui.Anchor;
import com.alvero.ui.Fill;
import com.alvero.ui.LayoutConstraints;
import com.alvero.util.CleanupException;
import com.alvero.util.Dialogs;

final class CallTreeView extends JPanel {
    final SnapshotDatabase session;
    final EventsPanel tab;
    final EventFilter filter;
    final ArrayList<CallTreeNode> nodes;
    private final CallTreeView2 tree;
    private final EventColors events;
    /**
     * Starts true so the first refresh that finds the panel showing rebuilds the metrics.
     */
    private boolean dirty = true;

    public CallTreeView(EventsPanel parent, SnapshotDatabase session, EventFilter filter,
            final EventColors events) {
        super(new GridBagLayout());
        if (parent == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (session == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        if (events == null) {
            throw new IllegalArgumentException("Parameter 4 must not be null");
        }
        UsageStatistics.tagByOwnClass(this);
        this.session = session;
        this.filter = filter;
        this.tab = parent;
        this.nodes = new ArrayList<CallTreeNode>();
        this.events = events;
        // Any change to the event colors forces a rebuild, which refresh defers while the panel is
        // hidden.
        this.events.addListener(() -> refresh(true));
        add(new JLabel(), new LayoutConstraints(4, 0, 1, 1, 1.0D, 0.0D, Anchor.WEST,
                Fill.NONE));
        ActionGroup menu = new ActionGroup();
        menu.putNameValue("View in");
        menu.addAction(new ViewInTableAction(this, "View in Table"));
        menu.addAction(new ViewInTimelineAction(this, "View in Timeline"));
        menu.addAction(new SelectedNodeProvider(this, session));
        menu.addSeparator();
        menu.addAction(new ViewEventsInNewTabAction(this));
        menu.addSeparator();
        menu.addAction(new EstimateThreadsAction(this));
        menu.addAction(new EstimateAllThreadsAction(this));
        menu.addSeparator();
        menu.putNameValue("File");
        menu.addAction(ActionGroups.exportAndCopyGroup());
        menu.putNameValue("Tools");
        menu.addAction(new IdeActionGroup());
        // collectNodes runs here, before tree is assigned, so it may rely only on events and
        // nodes, which must already be set above.
        this.tree = new CallTreeView2(session, true, collectNodes(), null, "probes.calltree",
                new ExportName("Call tree (probes)"), menu, null, "No events to show", false, CostType.OTHER);
        add(this.tree, new LayoutConstraints(0, 1, 5, 1, 1.0D, 1.0D, Anchor.CENTER,
                Fill.BOTH));
        new RefreshOnStartListener(this, session, this);
        new RefreshOnStopListener(this, this);
    }

    /**
     * Staleness accumulates: a false argument never clears a pending rebuild, and the rebuild runs
     * only while the panel is showing, so a hidden panel keeps dirty set until a later call finds
     * it visible.
     */
    void refresh(boolean dataChanged) {
        this.dirty |= dataChanged;
        if ((this.dirty) && (isShowing())) {
            this.tree.setThreadFilters(collectNodes());
            this.dirty = false;
        }
    }

    /**
     * Rebuilds nodes in place and returns the metrics for the tree. A table is kept only when its
     * count for call id 0 is nonzero. If none qualifies, a single EmptyNode is returned so the
     * tree always gets one metric, while nodes stays empty.
     */
    private ProfileMetric[] collectNodes() {
        this.nodes.clear();
        ArrayList<ProfileMetric> res = new ArrayList<ProfileMetric>();
        for (EventTable table : this.events.getVisibleTypes()) {
            CallTreeNode node = new CallTreeNode(this, table);
            if (node.valueAt(0) != 0L) {
                res.add(node);
                this.nodes.add(node);
            }
        }
        if (res.isEmpty()) {
            res.add(new EmptyNode(this));
        }
        return res.toArray(ProfileMetric.NONE);
    }

    /**
     * Selects the event's frame in the tree, first offering to include its table when it is
     * hidden. Any choice other than option 0, Include Table, returns without touching the tree.
     */
    public void showInCallTree(EventTable event, int eventIndex) {
        if (event == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        int callId = event.getFrameAt(eventIndex);
        if (callId <= 0) {
            throw new CleanupException(
                    "The event has no associated stack trace, thus cannot be opened in Call Tree");
        }
        if (!this.events.isVisible(event)) {
            int selectedOption = Dialogs.showChoiceDialogDefaultIcon(
                    "Table \"" + event.getFullName() + "\" is not currently included to the timeline", "AlveRo Java Profiler 2019.1-b117",
                    new String[] { "Include Table", "Cancel" }, 0);
            if (selectedOption != 0) {
                return;
            }
            this.tab.listPanel.includeTable(event, true);
        }
        this.tree.selectFirstMatch(callId);
    }

    /**
     * Collects, over the visible tables and the view's filter, the table index of each row whose
     * ancestor chain contains the focused frame. Returns an empty set when nothing is focused. The
     * break ends the walk at the first match, so each row is added at most once.
     */
    final IntSet selectedEvents() {
        IntSet res = new IntSet();
        CallFrame filterFrame = FocusContextFactory.getInstance().createContext(this.tree).getCallFrame();
        if (filterFrame == null) {
            return res;
        }
        int callId = filterFrame.getIndex();
        for (EventTable table : this.events.getVisibleTypes()) {
            BitSetCursor cursor = this.session.cursorFor(table, this.filter);
            while (cursor.hasNext()) {
                int rnum = cursor.next();
                int cntId = table.getFrameAt(rnum);
                while (cntId >= 0) {
                    if (cntId == callId) {
                        res.add(this.session.getRowTableIndex(rnum));
                        break;
                    }
                    cntId = this.session.getFrameParent(cntId);
                }
            }
        }
        return res;
    }

    /**
     * Returns a reference to the first row of the given table, in cursor order, whose ancestor
     * chain contains the focused frame. Returns null when nothing is focused, the table is hidden,
     * or no row matches.
     */
    ItemRef findNode(EventTable event) {
        if (event == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        CallFrame filterFrame = FocusContextFactory.getInstance().createContext(this.tree).getCallFrame();
        if (filterFrame == null) {
            return null;
        }
        if (!this.events.isVisible(event)) {
            return null;
        }

        BitSetCursor cursor = this.session.cursorFor(event);
        while (cursor.hasNext()) {
            int rnum = cursor.next();
            int cntId = event.getFrameAt(rnum);
            while (cntId >= 0) {
                if (cntId == filterFrame.getIndex()) {
                    return new ItemRef(event, rnum);
                }
                cntId = this.session.getFrameParent(cntId);
            }
        }
        return null;
    }

    /**
     * Wraps the first entry of selectedEvents, or returns null when the set is empty; entries are
     * expected to be positive.
     */
    final ItemRef selectedNode() {
        Integer first = selectedEvents().first();
        if (first == null) {
            return null;
        }
        if (first <= 0) {
            Asserts.fail();
        }
        return new ItemRef(this.session, first);
    }
}
