/*
 * Builds the inspections view. The left column holds the tree of inspection groups, with the
 * toolbar, the options form and the description of the selection below it. The right side is a
 * card area that shows the selected inspection's own panel. Groups are assembled from whichever
 * data are present: heap-based inspections when the database has a heap snapshot, and event-based
 * inspections when profiling data were recorded. Each inspection's description view and optional
 * options form are stored under its title text in two maps, which SelectionUpdater reads on every
 * selection change. The running state is kept inverted in the idle Ticker and is shared with the
 * toolbar and the run thread.
 */
package com.alvero.n.inspection_view;

import com.alvero.actions.ExpandAction;
import com.alvero.actions.ExpandMode;
import com.alvero.report.UsageStatistics;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.SnapshotObject;
import com.alvero.ui.Anchor;
import com.alvero.ui.CardPanel;
import com.alvero.ui.Fill;
import com.alvero.ui.FormBuilder;
import com.alvero.ui.HelpHint;
import com.alvero.ui.HelpTopics;
import com.alvero.ui.IconCache;
import com.alvero.ui.Icons;
import com.alvero.ui.LayoutConstraints;
import com.alvero.ui.LineSeparator;
import com.alvero.ui.Orientation;
import com.alvero.ui.PopupMenus;
import com.alvero.ui.SplitPane;
import com.alvero.ui.StyledLabel;
import com.alvero.ui.SwingUtils;
import com.alvero.n.actions.ActionGroup;
import com.alvero.export.ExportName;
import com.alvero.n.binding.ContextRegistry;
import com.alvero.inspections.CollectionOverheadInspection;
import com.alvero.inspections.DeepestObjectsInspection;
import com.alvero.inspections.DirectBuffersInspection;
import com.alvero.inspections.DuplicateObjectsInspection;
import com.alvero.inspections.DuplicateStringsInspection;
import com.alvero.inspections.HashMapDistributionInspection;
import com.alvero.inspections.HighlyReferencedInspection;
import com.alvero.inspections.HttpSessionInspection;
import com.alvero.inspections.InefficientPrimitiveInspection;
import com.alvero.inspections.LostSwtControlsInspection;
import com.alvero.inspections.NonSerializableSuperInspection;
import com.alvero.inspections.NullFieldsInspection;
import com.alvero.inspections.RetainedByInnerInspection;
import com.alvero.inspections.SameElementArraysInspection;
import com.alvero.inspections.SameNameClassesInspection;
import com.alvero.inspections.SelfReferencingObjectsInspection;
import com.alvero.inspections.SerializationInspection;
import com.alvero.inspections.SparseArraysInspection;
import com.alvero.inspections.SparsePrimitiveArraysInspection;
import com.alvero.inspections.ThreadLocalInspection;
import com.alvero.inspections.UnclosedResourcesInspection;
import com.alvero.inspections.ZeroLengthArraysInspection;
import com.alvero.n.m.awt.LongAwtEventProbe;
import com.alvero.n.m.b.files.FilesClosedInFinalizer;
import com.alvero.n.m.b.files.FilesFailedToOpen;
import com.alvero.n.m.b.files.FilesNotClosed;
import com.alvero.n.m.b.files.FilesNotUsed;
import com.alvero.n.m.b.sockets.SocketsClosedInFinalizer;
import com.alvero.n.m.b.sockets.SocketsNotClosed;
import com.alvero.n.m.b.sockets.SocketsNotUsed;
import com.alvero.n.m.b.sql.ConnectionsClosedInFinalizer;
import com.alvero.n.m.b.sql.NotClosedStatements;
import com.alvero.n.m.b.sql.QueriesCanBeParametrized;
import com.alvero.n.m.b.sql.StatementsClosedInFinalizer;
import com.alvero.n.m.b.sql.StatementsNotUsed;
import com.alvero.n.m.b.threads.AnonymousThreads;
import com.alvero.n.m.b.threads.ThreadsNotStarted;
import com.alvero.n.m.b.threads.ThreadsWithNonUniqueNames;
import com.alvero.treetable.SelectionSummary;
import com.alvero.treetable.TableScrollPane;
import com.alvero.treetable.TreeTable;
import com.alvero.ui.scroll.ContentScrollPane;
import com.alvero.util.Ticker;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextArea;

public final class InspectionsPanel extends JPanel {
    /**
     * Key used both in descriptionViews and in the card panel when the selection is not exactly
     * one inspection; SelectionUpdater uses the same literal.
     */
    private static final String NO_SELECTION_KEY = "no-selection";
    private static final String ALREADY_SCROLLED_KEY = "already-scrolled";

    private final TreeTable<Inspectable> tree;
    private final InspectionGroup[] groups;
    /**
     * Flat list of every inspection across all groups, in group order; Run All runs this array.
     */
    final InspectionPanel[] inspections;
    final InspectionToolbar toolbar;
    /**
     * Description scroll panes keyed by inspection title text, plus one entry under
     * NO_SELECTION_KEY.
     */
    final HashMap<String, JComponent> descriptionViews = new HashMap<>();
    /**
     * Only inspections that supply an options panel get an entry here, so a missing key means no
     * options form is shown.
     */
    final HashMap<String, JComponent> optionPanels = new HashMap<>();
    /**
     * Holds true while no batch is running; setRunning and isRunning invert it.
     */
    public final Ticker idle = new Ticker();

    public InspectionsPanel(SnapshotDatabase terseSnapshotDatabase, SnapshotObject profiledRoot,
        boolean hasProfilingData) {
        super(new BorderLayout());
        UsageStatistics.tagByOwnClass(this);

        // Starts the view in the not-running state before the toolbar, which reads that state, is
        // created.
        setRunning(false);

        this.toolbar = new InspectionToolbar(this);

        ArrayList<InspectionGroup> groupVector = new ArrayList<>();
        HeapSnapshot snapshot = terseSnapshotDatabase.getHeapSnapshot();
        // Heap-based inspections need a heap snapshot; without one, these five groups are left
        // out.
        if (snapshot != null) {
            ImageIcon memoryIcon = IconCache.loadIcon("/memory.png");

            groupVector.add(
                new InspectionGroup("Memory waste: duplicate objects as a whole", memoryIcon,
                    new DuplicateStringsInspection(snapshot, profiledRoot, this),
                    new DuplicateObjectsInspection(snapshot, profiledRoot, this),
                    new ZeroLengthArraysInspection(snapshot, profiledRoot, this)));
            groupVector.add(new InspectionGroup("Memory waste: data duplication inside objects", memoryIcon,
                new NullFieldsInspection(snapshot, profiledRoot, this),
                new SparseArraysInspection(snapshot, profiledRoot, this),
                new SparsePrimitiveArraysInspection(snapshot, profiledRoot, this),
                new SameElementArraysInspection(snapshot, profiledRoot, this)));
            groupVector.add(new InspectionGroup("Possible leaks", memoryIcon,
                new RetainedByInnerInspection(snapshot, profiledRoot, this),
                new ThreadLocalInspection(snapshot, profiledRoot, this),
                new LostSwtControlsInspection(snapshot, profiledRoot, this)));
            groupVector.add(new InspectionGroup("Serialization problems", memoryIcon,
                new SerializationInspection(snapshot, profiledRoot, this),
                new NonSerializableSuperInspection(snapshot, profiledRoot, this),
                new HttpSessionInspection(snapshot, profiledRoot, this)));
            // The null placeholder in this list goes through ArrayUtil.removeNulls in the
            // InspectionGroup constructor.
            groupVector.add(new InspectionGroup("Other memory oddities", memoryIcon,
                new InefficientPrimitiveInspection(snapshot, profiledRoot, this),
                new HashMapDistributionInspection(snapshot, profiledRoot, this),
                new CollectionOverheadInspection(snapshot, profiledRoot, this),
                new UnclosedResourcesInspection(snapshot, profiledRoot, this),
                new HighlyReferencedInspection(snapshot, profiledRoot, this),
                new SelfReferencingObjectsInspection(snapshot, profiledRoot, this),
                new SameNameClassesInspection(snapshot, profiledRoot, this), null,
                new DeepestObjectsInspection(snapshot, profiledRoot, this),
                new DirectBuffersInspection(snapshot, profiledRoot, this)));
        }

        // These inspections take the snapshot database itself rather than the heap snapshot and
        // appear only when profiling data are present.
        if (hasProfilingData) {
            ImageIcon cpuIcon = IconCache.loadIcon("/cpu.png");
            groupVector.add(new InspectionGroup("File Access", cpuIcon,
                new FilesNotClosed(terseSnapshotDatabase, this),
                new FilesClosedInFinalizer(terseSnapshotDatabase, this),
                new FilesNotUsed(terseSnapshotDatabase, this),
                new FilesFailedToOpen(terseSnapshotDatabase, this)));
            groupVector.add(new InspectionGroup("Sockets", cpuIcon,
                new SocketsNotUsed(terseSnapshotDatabase, this),
                new SocketsClosedInFinalizer(terseSnapshotDatabase, this),
                new SocketsNotClosed(terseSnapshotDatabase, this)));
            groupVector.add(new InspectionGroup("Databases", cpuIcon,
                new ConnectionsClosedInFinalizer(terseSnapshotDatabase, this),
                new QueriesCanBeParametrized(terseSnapshotDatabase, this),
                new NotClosedStatements(terseSnapshotDatabase, this),
                new StatementsNotUsed(terseSnapshotDatabase, this),
                new StatementsClosedInFinalizer(terseSnapshotDatabase, this)));
            groupVector.add(new InspectionGroup("Threads", cpuIcon,
                new ThreadsNotStarted(terseSnapshotDatabase, this),
                new AnonymousThreads(terseSnapshotDatabase, this),
                new ThreadsWithNonUniqueNames(terseSnapshotDatabase, this)));
            groupVector.add(new InspectionGroup("User Interface", cpuIcon,
                new LongAwtEventProbe(terseSnapshotDatabase, this)));
        }

        // If neither source is available, groups and inspections are both empty and the tree has
        // no rows.
        this.groups = groupVector.toArray(new InspectionGroup[0]);
        // Flattens the groups in order; with profiling data only, that gives 4 + 3 + 5 + 3 + 1 =
        // 16 inspections.
        this.inspections = Arrays.stream(groups).flatMap(g -> Arrays.stream(g.inspections))
            .toArray(InspectionPanel[]::new);
        InspectionTreeModel model = new InspectionTreeModel(this.groups);

        tree = new TreeTable<Inspectable>(model, "inspections", null, ExportName.EMPTY);
        TableScrollPane scroll_pane = new TableScrollPane(tree);
        // A tiny preferred and minimum size lets the split pane shrink the tree freely, so the
        // split proportion decides its real size.
        scroll_pane.setPreferredSize(new Dimension(10, 10));
        scroll_pane.setMinimumSize(new Dimension(10, 10));

        SplitPane vsplit = new SplitPane(Orientation.TOP_AND_BOTTOM);
        // The tree gets 0.6 of the left column's height, and the toolbar, options and description
        // share the remaining 0.4.
        vsplit.setProportion(0.6);
        vsplit.setFirstComponent(scroll_pane);

        FormBuilder descriptionForm = new FormBuilder();
        descriptionForm.addHorizontalRowSpanning(wrapInPanel(toolbar)).setMargins(5, 7, 5, 0);
        // Every inspection's options form goes into this same panel at cell (0,0);
        // SelectionUpdater makes only the matching one visible.
        JPanel optionsPanel = new JPanel(new GridBagLayout());
        descriptionForm.addHorizontalRowSpanning(optionsPanel);
        JPanel descriptionPanel = new JPanel(new GridBagLayout());
        descriptionForm.addVerticalRowSpanning(descriptionPanel).setMargins(10, 7, 0, 10);
        vsplit.setSecondComponent(descriptionForm.createPanel());

        CardPanel cards = new CardPanel();

        SplitPane hsplit = new SplitPane(Orientation.LEFT_AND_RIGHT);
        hsplit.setFirstComponent(vsplit);
        hsplit.setSecondComponent(cards);
        // The left column takes a third of the width, and the card area showing the selected
        // inspection takes the rest.
        hsplit.setProportion(0.33d);

        for (InspectionPanel inspection : inspections) {
            // Title text keys the description view, the options form and the card. Two inspections
            // with the same title would make the later HashMap puts overwrite the earlier entries.
            String title = inspection.getTitleText();

            JTextArea descriptionTextArea = SwingUtils.createDefaultTextArea();
            descriptionTextArea.setFocusable(false);
            descriptionTextArea.setEditable(false);
            descriptionTextArea.setLineWrap(true);
            descriptionTextArea.setWrapStyleWord(true);
            descriptionTextArea.setText(inspection.getDescription());
            ContentScrollPane scrollPane = new ContentScrollPane(descriptionTextArea);
            scrollPane.centered = true;
            descriptionViews.put(title, scrollPane);

            JPanel options = inspection.getOptionsPanel();
            if (options != null) {
                FormBuilder optionsFormBuilder = new FormBuilder();
                optionsFormBuilder.addHorizontalRowSpanning(new StyledLabel("Options (applied on inspection run)"))
                    .setMargins(5, 7, 0, 0);
                optionsFormBuilder.addHorizontalRowSpanning(new LineSeparator()).setMargins(5, 7, 0, 5);
                optionsFormBuilder.addVerticalRowSpanning(options).setMargins(10, 7, 0, 0);
                JPanel panel = optionsFormBuilder.createPanel();
                optionPanels.put(title, panel);
                // Starts hidden; because all forms share one cell, visibility alone decides which
                // form shows.
                panel.setVisible(false);

                optionsPanel.add(panel, new LayoutConstraints(0, 0, 1, 1, 1.0, 1.0, Anchor.CENTER, Fill.BOTH,
                    new Insets(0, 0, 0, 0)));
            }

            // The inspection panel itself becomes the card shown for its title.
            cards.addCard(title, inspection);
        }

        // The no-selection entry covers any selection that is not exactly one inspection.
        // Selecting the User Interface group, which holds one inspection, still shows that
        // inspection's card.
        descriptionViews.put(NO_SELECTION_KEY, SwingUtils.createPanel("Select inspection"));
        cards.addCard(NO_SELECTION_KEY, SwingUtils.createPanel("Select inspection"));

        // Created only after every map entry and card exists, because its refresh looks them up by
        // key.
        SelectionSummary selectionUpdater = new SelectionUpdater(this, tree, descriptionPanel, optionsPanel, cards);

        PopupMenus.setPopupMenu(tree, ExpandAction.addExpandItems(new ActionGroup(), ExpandMode.EXPAND_COLLAPSE_ALL));
        tree.setExpandIcon(Icons.rightArrowIcon);
        tree.setCollapseIcon(Icons.bottomArrowIcon);
        tree.setBooleanOption(false);
        tree.setColoringEnabled(true);
        tree.expandTwoLevels();
        // Row 0 is the first group and row 1 its first inspection once that group is expanded, so
        // the view can open on an inspection; refresh then brings the side panels in step with it.
        tree.selectRow(1);
        selectionUpdater.refresh();

        add(hsplit, BorderLayout.CENTER);

        ContextRegistry.addHint(this, new HelpHint(HelpTopics.inspections, "Inspections: recognize typical problems"));
    }

    /**
     * Selects the inspection in the tree only if one of the groups holds that exact instance,
     * compared by identity. Any other inspection is ignored without error.
     */
    protected void selectInspection(InspectionPanel inspection) {
        if (inspection == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        for (InspectionGroup group : groups) {
            for (InspectionPanel nodeInspection : group.inspections) {
                if (nodeInspection == inspection) {
                    tree.selectValue(inspection);
                    return;
                }
            }
        }
    }

    /**
     * Maps the single selected node to the inspections it covers. An inspection yields a
     * one-element array, a group yields its own inspections array (the same instance, not a copy),
     * and anything else, including no selection, yields an empty array.
     */
    final InspectionPanel[] getSelectedInspections() {
        Inspectable node = tree.getSingleSelected();

        if (node instanceof InspectionPanel) {
            InspectionPanel[] ret = new InspectionPanel[] {
                (InspectionPanel) node};
            if (ret != null) {
                return ret;
            }
        } else if (node instanceof InspectionGroup) {
            InspectionPanel[] ret = ((InspectionGroup) node).inspections;
            if (ret != null) {
                return ret;
            }
        } else {
            InspectionPanel[] ret = new InspectionPanel[] {};
            if (ret != null) {
                return ret;
            }
        }

        throw new IllegalStateException("Method must not return null");
    }

    @Override
    public void removeNotify() {
        setRunning(false);
        super.removeNotify();
    }

    /**
     * Keeps the component at its preferred size in the top-left corner. The wrapper's weights of
     * 1.0 let it absorb any extra space the form gives it.
     */
    private static JComponent wrapInPanel(JComponent component) {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.add(component, new LayoutConstraints(0, 0, 1, 1, 1.0, 1.0, Anchor.NORTHWEST, Fill.NONE));
        return panel;
    }

    public void updateToolbar() {
        this.toolbar.updateButtons();
    }

    /**
     * Stored inverted, so setRunning(true) sets idle to false.
     */
    public void setRunning(boolean value) {
        this.idle.setValue(!value);
    }

    public boolean isRunning() {
        return !this.idle.getValue();
    }

    public final Ticker getIdle() {
        Ticker ret = this.idle;

        if (ret == null) {
            throw new IllegalStateException("Method must not return null");
        } else {
            return ret;
        }
    }

    public void repaintTree() {
        this.tree.repaint();
    }

    private static final int GAP = 7;
}
