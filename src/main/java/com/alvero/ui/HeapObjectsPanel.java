/*
 * Builds a sidebar panel for a set of heap objects and chooses its sections by state. With a
 * recording controller it offers a capture hint, the allocation recording page and telemetry. With
 * a heap snapshot it offers category tabs, the explorer, dominators and inspections for sets not
 * marked unreachable, allocation tabs or a fallback, and a header of counts, sizes and strong
 * reachability; otherwise it offers a snapshot-only hint and the fallback. Every mode ends with
 * telemetry, and the groups reach SelectorPanel in the order added. defaultSection picks the first
 * section from the set's classes, and addTelemetryChecks adds export tables.
 */
package com.alvero.ui;

import com.alvero.actions.HelpAction;
import com.alvero.report.UsageStatistics;
import com.alvero.snapshot.BitIterator;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.heap.model.ClassName;
import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.MetricPair;
import com.alvero.heap.model.Reachability;
import com.alvero.heap.model.SizeCalculator;
import com.alvero.heap.model.SnapshotObject;
import com.alvero.n.actions.ActionGroup;
import com.alvero.n.actions.ActionGroups;
import com.alvero.n.actions.LabeledActionFactory;
import com.alvero.n.actions.RefreshButtonFactory;
import com.alvero.n.binding.SupplierBinding;
import com.alvero.n.binding.ContextRegistry;
import com.alvero.n.binding.FocusContextFactory;
import com.alvero.n.binding.ContextKey;
import com.alvero.n.binding.ViewContext;
import com.alvero.calltree.MethodListPanel;
import com.alvero.deadlock.Formats;
import com.alvero.deadlock.MemoryCollectionPanel;
import com.alvero.heap.dominators.ClassLoaderView;
import com.alvero.export.ExportList;
import com.alvero.export.ExportName;
import com.alvero.export.ExportOptions;
import com.alvero.n.sidebar.ItemGroup;
import com.alvero.n.sidebar.NamedItem;
import com.alvero.n.sidebar.RecordingInfo;
import com.alvero.n.sidebar.SelectorPanel;
import com.alvero.views.AbstractView;
import com.alvero.views.AgesView;
import com.alvero.views.BackTracesWithFilterView;
import com.alvero.views.CalleesListView;
import com.alvero.views.ClassLoadersView;
import com.alvero.views.GenerationsView;
import com.alvero.views.MergedCalleesView;
import com.alvero.views.ObjectExplorerView;
import com.alvero.views.PackageClassListView;
import com.alvero.views.QuickInfoView;
import com.alvero.views.ReachabilityView;
import com.alvero.views.WebApplicationsView;
import com.alvero.util.Asserts;
import org.jetbrains.annotations.NotNull;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JPanel;

@SuppressWarnings("deprecation")
public final class HeapObjectsPanel extends JPanel {
    

    /*
     * Objects view from a memory snapshot.
     */
    public HeapObjectsPanel(@NotNull SnapshotDatabase sdb, final SnapshotObject viewSet, @NotNull final String description) {
        // Picks the initial section from the set's contents via defaultSection. No action
        // factories are passed, so the database must have no recording controller and the
        // description must be non-empty, or the private constructor's checks fail.
        this(sdb, viewSet, null, description, null, null, defaultSection(viewSet));
    }
    
    /*
     * Special constructor for passing retained size of 'viewSet'.
     */
    public HeapObjectsPanel(@NotNull SnapshotDatabase sdb, @NotNull SnapshotObject viewSet, Long knownRetainedSize, @NotNull String description) {
        // Used when the caller already knows the set's retained size, as the strong-reachable link
        // does; the value replaces the dominator computation in the header and must be positive.
        this(sdb, viewSet, knownRetainedSize, description, null, null, defaultSection(viewSet));
    }
    
    /*
     * Constructor with an explicitly given section selection.
     */
    public HeapObjectsPanel(@NotNull SnapshotDatabase sdb, SnapshotObject viewSet, @NotNull String description, @NotNull SectionSelection sectionSelection) {
        // Lets the caller force the initial section instead of deriving it with defaultSection.
        this(sdb, viewSet, null, description, null, null, sectionSelection);
    }

    /*
     * View for allocated objects during the recording.
     */
    @NotNull
    public static HeapObjectsPanel newAllocationsView(@NotNull SnapshotDatabase sdb, @NotNull LabeledActionFactory captureSnapahotActions, @NotNull RefreshButtonFactory refreshAction) {
        // Live-recording entry point: a controller is required, viewSet stays null and the title
        // is empty, which the private constructor accepts only in recording mode.
        if (sdb.getController() == null) {
            Asserts.fail();
        }
        HeapObjectsPanel result = new HeapObjectsPanel(sdb, null, null, "", captureSnapahotActions, refreshAction, SectionSelection.SELECT_FIRST_SECTION);
        return result;
    }

    /**
     * Every public entry point ends here. Groups are collected in sidebar order, and
     * headerComponent, defaultSelectedItem and objectsPage are set per mode before the
     * SelectorPanel is built.
     */
    private HeapObjectsPanel(@NotNull SnapshotDatabase sdb, SnapshotObject viewSet, Long knownRetainedSize, @NotNull String title, LabeledActionFactory captureSnapahotActions, RefreshButtonFactory refreshAction, @NotNull SectionSelection sectionSelection) {
        super(new BorderLayout());
        
        UsageStatistics.tagByOwnClass(this);

        HeapSnapshot snapshot = sdb.getHeapSnapshot();

        // A non-null controller selects the recording layout, and that layout does not use the
        // heap snapshot.
        boolean activeRecording = sdb.getController() != null;
        
        // Recording mode needs both action factories, while the other modes need a non-empty title
        // because it becomes the header's first label.
        if (activeRecording) {
            if (captureSnapahotActions == null) {
                Asserts.fail();
            }
            if (refreshAction == null) {
                Asserts.fail();
            }
        } else if (title.isEmpty()) {
            Asserts.fail();
        }
        
        SelectorPanel selectorPanel;

        ArrayList<ItemGroup> groups = new ArrayList<ItemGroup>();

        NamedItem defaultSelectedItem = null;

        FormPanel2 headerComponent;

        MemoryCollectionPanel objectsPage;
        
        if (activeRecording) {
            headerComponent = null;

            // In recording mode the Objects group holds only a capture hint.
            groups.add(new ItemGroup(objectsTitle, new CaptureHintTab(this, "To explore objects you need to\ncapture a memory snapshot", ConfigHelpTopics.memorySnapshots)));
            
            // objectsPage is non-null only in this branch; the finished selector panel is handed
            // to it at the end of this constructor.
            objectsPage = new MemoryCollectionPanel(sdb, captureSnapahotActions);
            NamedItem alloc = new AllocationRecordingPage(this, allocationsTitle, objectsPage, sdb);
            
            groups.add(new ItemGroup(null, alloc));

        } else {
            
            // A heap snapshot requires a non-empty view set, since the header and the sections
            // built below use it.
            if (snapshot != null) {
                if (viewSet == null) {
                    Asserts.fail();
                }
                if (viewSet.isEmpty()) {
                    Asserts.fail();
                }

                // Registers the view set under ContextKey.VIEW_SET with this panel as the
                // component.
                SupplierBinding ref = new SupplierBinding(ContextKey.VIEW_SET, viewSet);
                ContextRegistry.addContext(this, ref);
                
                // Sets for which isUnreachable is true get neither the dominators section nor the
                // inspections section.
                boolean unreachable = viewSet.isUnreachable();
                
                ArrayList<NamedItem> secs = new ArrayList<NamedItem>();
                
                // Makes two SnapshotReferenceTab entries, first false titled Class, then true
                // titled Class and package; the order of the array is their order within the
                // group.
                boolean[] depths = new boolean[] {false, true};
                for (boolean depth : depths) {
                    String title2 = depth ? "Class and package" : "Class";
                    secs.add(new SnapshotReferenceTab(this, title2, snapshot, viewSet, depth));
                }

                secs.add(new LoaderPathsTab(this, "Class loader", snapshot, viewSet));
                
                secs.add(new WebAppTab(this, "Web application", snapshot, viewSet));

                secs.add(new ServletTab(this, "Generation", snapshot, viewSet));

                secs.add(new SessionTab(this, "Reachability", snapshot, viewSet));

                secs.add(new ClassLoaderTab(this, "Shallow size", snapshot, viewSet));

                groups.add(new ItemGroup(objectsByCategoryTitle, secs));

                ArrayList<NamedItem> groupSecs = new ArrayList<NamedItem>();
                // Kept in a variable because it becomes the default selection when
                // sectionSelection is SELECT_REF_EXPLORER.
                NamedItem refExplorerSec = new ObjectExplorerTab(this, "Object explorer", snapshot, viewSet);
                groupSecs.add(refExplorerSec);

                groups.add(new ItemGroup(null, groupSecs));
                
                if (!unreachable) {
                    NamedItem dominatorsSec = new DominatorsTab(this, "Biggest objects – Dominators", snapshot, viewSet);
                    groups.add(new ItemGroup(null, dominatorsSec));
                }

                if (!unreachable) {
                    NamedItem inspectionsSec = new InspectionsTab(this, "Inspections", sdb, viewSet);
                    groups.add(new ItemGroup(null, inspectionsSec));
                }
                
                // With allocation tracking, the five allocation-site tabs share one toolbar, one
                // MetricPair over the view set and one list of side views, and the life-span group
                // follows them.
                if (snapshot.isAllocationTracked()) {
                    ActionGroup toolbar = ActionGroups.memWithMethodsPopupGroup();
                    MetricPair allocationSet = new MetricPair(viewSet, true);

                    // These view instances are created once, and the same list goes to all five
                    // tabs; the call tree tabs pass it through AbstractView.filterViews, while the
                    // others use it as is.
                    List<AbstractView> viewList = Arrays.asList(new AbstractView[] {
                            new PackageClassListView(snapshot, false), //
                            new PackageClassListView(snapshot, true),//
                            new ObjectExplorerView(snapshot),//
                            new GenerationsView(snapshot),
                            AgesView.create(snapshot),//
                            new ReachabilityView(snapshot),//
                            new ClassLoadersView(snapshot),//
                            new WebApplicationsView(snapshot),//
                            new CalleesListView(sdb, allocatedObjectsKind, allocationSet.getAllMetrics(), viewSet, "alloc-callees-list", "No callees to show", toolbar, HelpHint.NONE),//
                            new MergedCalleesView(sdb, viewSet, allocatedObjectsKind),//
                            new BackTracesWithFilterView(sdb, viewSet, allocatedObjectsKind),//
                            new QuickInfoView()//
                    });

                    ArrayList<NamedItem> allocs = new ArrayList<NamedItem>();

                    String hotspotsHelpTitle = "Hot spots: methods where most of objects were created";
                    // Shared by both hot spot tabs.
                    HelpHint hotSpotHelp = new HelpHint(HelpTopics.objectsViewAlloc, hotspotsHelpTitle);

                    NamedItem callTree1 = new AllThreadsCallTreeTab(this, "Call tree – All threads together", sdb, allocationSet, viewSet, toolbar, viewList);
                    allocs.add(callTree1);

                    NamedItem callTree2 = new CallTreeByThreadTab(this, "Call tree – By thread", sdb, allocationSet, viewSet, toolbar, viewList);
                    allocs.add(callTree2);

                    NamedItem hotSpots1 = new HotSpotsByCountTab(this, "Hot spots by object count", sdb, allocationSet, viewSet, toolbar, hotSpotHelp, viewList);
                    allocs.add(hotSpots1);

                    NamedItem hotSpots2 = new HotSpotsBySizeTab(this, "Hot spots by object size", sdb, allocationSet, viewSet, toolbar, hotSpotHelp, viewList);
                    allocs.add(hotSpots2);
                    
                    NamedItem methodList = new MethodListTab(this, "Method list", sdb, allocationSet, viewSet, toolbar, viewList);
                    allocs.add(methodList);

                    groups.add(new ItemGroup(allocationsBySiteTitle, allocs));
                    
                    {
                        NamedItem ages = new ObjectAgesTab(this, "Object ages", snapshot, viewSet);
                        groups.add(new ItemGroup(allocatedByLifeSpanTitle, ages));
                    }
                    
                } else {
                    
                    // Without allocation tracking, allocationsSection chooses between performance
                    // data, object counts and a recording hint.
                    groups.add(allocationsSection(sdb));
                    
                }
                
                // Supplies both the shallow and the retained sizes shown in the header, for the
                // view set and for its strong-reachable part.
                SizeCalculator dominatorComputer = snapshot.getDominatorComputer();

                FormPanel2 headerPanel = new FormPanel2();
                
                headerPanel.addLabel(title);

                Hyperlink scopeAction = HelpAction.createHelpAction(ConfigHelpTopics.reachability, HelpAction.helpIndexIcon, "Reachability scopes");
                // The Reachability scopes link is placed exactly once: beside the title for the
                // whole heap, and otherwise after the strong-reachability line in each of the
                // three branches below.
                boolean wholeHeap = viewSet.isFull();
                if (wholeHeap) {
                    headerPanel.add2(Spacing.doubleLineHeight);
                    headerPanel.add4(scopeAction);
                }
                headerPanel.newRow();

                // The value returned by clearPadding is used as the object count here and as the
                // denominator of the count percentage below.
                int objCount = viewSet.clearPadding();
                long shallowSize = dominatorComputer.getSize(viewSet);

                long retainedSize;
                // A retained size supplied by the caller skips the dominator computation and must
                // be positive.
                if (knownRetainedSize != null) {
                    retainedSize = knownRetainedSize;
                    if (retainedSize <= 0) {
                        Asserts.fail();
                    }
                } else {
                    retainedSize = dominatorComputer.getRetainedSize(viewSet);
                }

                headerPanel.addLabel("Objects: " + Formats.formatInteger(objCount) //
                        + " / shallow size: " + Formats.formatSize(shallowSize) //
                        + " / retained size: " + Formats.formatSize(retainedSize));

                headerPanel.add2(Spacing.doubleLineHeight);
                
                SnapshotObject strongRoots;
                // Outside the whole heap, the strong-reachable part is a copy of the view set
                // (getParentObject) intersected with the snapshot's strong roots.
                if (viewSet.isFull()) {
                    // For the whole heap, the snapshot's strong roots are used as they are, with
                    // no intersection.
                    strongRoots = snapshot.getStrongRoots();
                } else {
                    strongRoots = viewSet.getParentObject();
                    strongRoots.intersect(snapshot.getStrongRoots());
                }

                // Three cases: a count equal to objCount means every object is strong reachable,
                // zero means none, and any other count shows a link plus counts and sizes with
                // percentages. For 50 of 200 objects, the count part calls formatPercent(50, 200,
                // false), which is a quarter.
                int strongRootsCount = strongRoots.clearPadding();
                if (strongRootsCount == objCount) {
                    headerPanel.addLabel("All the objects are strong reachable");
                    if (!wholeHeap) {
                        headerPanel.add2(Spacing.doubleLineHeight);
                        headerPanel.add4(scopeAction);
                    }
                } else if (strongRootsCount != 0) {
                    long strongRootsShallowSize = dominatorComputer.getSize(strongRoots);
                    long strongRootsRetainedSize = dominatorComputer.getRetainedSize(strongRoots);
                    // The click handler captures the sizes computed now and saves undo state
                    // before adding the tab. It opens a new HeapObjectsPanel through the
                    // known-retained-size constructor, so the new panel reuses
                    // strongRootsRetainedSize instead of recomputing it.
                    headerPanel.add4(new Hyperlink("Strong reachable", "Open the strong reachable objects in new tab", event -> {
                        ViewContext context = FocusContextFactory.getInstance().createViewContext(headerPanel);
                        TabbedPane tabbedPane = context.getRequiredTabbedPane();
                        UndoManager.saveState(context);
                        tabbedPane.addTab(Reachability.STRONG.title, new HeapObjectsPanel(sdb, strongRoots, strongRootsRetainedSize, Reachability.STRONG.description));
                    }));
                    // Each percentage relates the strong-reachable part to the whole view set:
                    // count to objCount, shallow size to shallowSize, and retained size to
                    // retainedSize.
                    headerPanel.addLabel(" among them: " + Formats.formatInteger(strongRootsCount) //
                            + " (" + Formats.formatPercent(strongRootsCount, objCount, false) + ")" //
                            + " / shallow size: " + Formats.formatSize(strongRootsShallowSize) + " (" + Formats.formatPercent(strongRootsShallowSize, shallowSize, false) + ")" //
                            + " / retained size: " + Formats.formatSize(strongRootsRetainedSize) + " (" + Formats.formatPercent(strongRootsRetainedSize, retainedSize,false) + ")");
                    if (!wholeHeap) {
                        headerPanel.add2(Spacing.doubleLineHeight);
                        headerPanel.add4(scopeAction);
                    }
                } else {
                    headerPanel.addLabel("None is strong reachable");
                    if (!wholeHeap) {
                        headerPanel.add2(Spacing.doubleLineHeight);
                        headerPanel.add4(scopeAction);
                    }
                }

                headerComponent = headerPanel;
                
                // Only SELECT_REF_EXPLORER sets a default here; otherwise defaultSelectedItem
                // stays null when it is passed to SelectorPanel.
                if (sectionSelection == SectionSelection.SELECT_REF_EXPLORER) {
                    defaultSelectedItem = refExplorerSec;
                }

                objectsPage = null;
                
            } else {
                
                // Without a heap snapshot, objects appear only as a hint and allocations come from
                // the fallback section.
                groups.add(new ItemGroup(objectsTitle, new SnapshotOnlyTab(this, "Available in memory snapshots only", ConfigHelpTopics.memorySnapshots)));
                
                groups.add(allocationsSection(sdb));

                headerComponent = null;

                objectsPage = null;
                
            }
            
        }

        {
            // Appended last in every mode; outside recording mode, captureSnapahotActions and
            // refreshAction are null when passed on.
            NamedItem telemetry = new ProfilerTabFactory(this, "Memory & GC telemetry", sdb, captureSnapahotActions, refreshAction);

            groups.add(new ItemGroup(null, telemetry));

            // In recording mode telemetry is the default selection; no other branch sets
            // defaultSelectedItem in that mode.
            if (activeRecording) {
                defaultSelectedItem = telemetry;
            }

        }

        // headerComponent is null outside the heap-snapshot branch.
        ItemGroup[] g = groups.toArray(new ItemGroup[0]);
        selectorPanel = new SelectorPanel(g, headerComponent, defaultSelectedItem, allocatedObjectsKind);
        this.add(selectorPanel, BorderLayout.CENTER);

        // Only in recording mode is the finished selector panel handed to the
        // MemoryCollectionPanel, after it has been added to this panel.
        if (objectsPage != null) {
            objectsPage.addComponent(selectorPanel);
        }
        
    }

    /**
     * Picks one fallback allocation group by precedence: recorded allocation infos give the
     * performance-snapshot item, otherwise recorded object counts give the object-counting item,
     * otherwise a RecordingInfo hint under the Allocations title. Only the hint group has a group
     * title; the other two use null.
     */
    private ItemGroup allocationsSection(@NotNull SnapshotDatabase sdb) {
        ItemGroup result;
        
        if (!sdb.allocInfos.isEmpty()) {
            
            NamedItem perfSlow = new PanelTabFactory(this, performanceAllocationsTitle, sdb);
            
            result = new ItemGroup(null, perfSlow);
            
        } else if (sdb.allocObjectCounts.hasValues()) {
            
            NamedItem objCount = new TreeTabFactory(this, objectCountingAllocationsTitle, sdb);
            
            result = new ItemGroup(null, objCount);
            
        } else {
            
            result = new ItemGroup(allocationsTitle, RecordingInfo.create(sdb, HelpTopics.allocations));
            
        }

        return result;
    }

    /*
     * Adds some reports to 'export'.
     */
    public static void addTelemetryChecks(HeapSnapshot snapshot, ExportList export) {
        SnapshotObject unreachable = snapshot.getUnreachable();
        SnapshotDatabase sdb = snapshot.getSnapshotInfo();

        if (ExportOptions.isClassList()) {
            var table = new BasicRefStatsView(snapshot, unreachable, false).getContext();
            export.addOther(table);
        }
        if (ExportOptions.isClassLoaders()) {
            var table = new ClassLoaderView(snapshot, unreachable).getContext();
            export.addOther(table);
        }
        if (ExportOptions.isAllocMethodList() && snapshot.isAllocationTracked()) {
            // Built like MethodListTab's panel, with the same id and export name, but with an
            // empty ActionGroup as the toolbar.
            MetricPair allocationSet = new MetricPair(unreachable, true);
            var table = new MethodListPanel(sdb, HeapObjectsPanel.allocatedObjectsKind, allocationSet.getAllMetrics(), unreachable, "alloc-method-list", //
                    new ExportName("Method list (allocations)"), new ActionGroup(), MethodListPanel.CREATED_OBJECTS_TITLE, noMatchingMethodsMessage, //
                    false).getContext();
            export.addOther(table);
        }
    }

    /**
     * Shared with the call tree and hot spot tabs as their empty-tree message.
     */
    public static final String noAllocatedMethodsMessage = "There are no methods recorded where objects were created";
    private static final String noMatchingMethodsMessage = "There are no methods, matching the specified pattern, where objects were created";

    public static final String allocatedByClassTitle = "Allocated objects by class";
    public static final String allocationsBySiteTitle = "Allocations by site";
    public static final String allocatedByLifeSpanTitle = "Allocated objects by life span";
    
    /**
     * Package-visible so that the allocation tabs and the SelectorPanel use the same cost type.
     */
    final static CostType allocatedObjectsKind = CostType.ALLOCATED_OBJECTS;

    private static final String allocationsTitle = "Allocations";
    private static final String allocationsLabel = allocationsTitle;
    /**
     * The derived titles read Allocations (performance snapshot) and Allocations (object
     * counting); the plain title heads the fallback hint group.
     */
    private static final String performanceAllocationsTitle = allocationsTitle + " (performance snapshot)";
    private static final String objectCountingAllocationsTitle = allocationsTitle + " (object counting)";

    public static final String objectsTitle = "Objects";
    /**
     * Resolves to Objects by category, the heading of the category tabs.
     */
    private static final String objectsByCategoryTitle = objectsTitle + " by category";
    
    /**
     * Chooses the initial section. A null set gives the first section, and a set whose
     * clearPadding count is 1 gives the object explorer. Otherwise the objects are walked, and the
     * first class that differs from the first object's class returns the first section. Three
     * objects all of class A reach the end and get the explorer; classes A, A, B stop at B. A set
     * of one class is walked in full.
     */
    private static SectionSelection defaultSection(SnapshotObject set) {
        if (set == null) {
            return SectionSelection.SELECT_FIRST_SECTION;
        }
        if (set.clearPadding() == 1) {
            return SectionSelection.SELECT_REF_EXPLORER;
        }
        HeapSnapshot snapshot = set.getSnapshot();
        ClassName lastClassName = null;
        BitIterator iter = set.iterator();
        while (iter.advance()) {
            int obj = iter.getCurrent();
            var classInfo = snapshot.getClassOfObject(obj);
            ClassName className = classInfo.getNode();
            if (lastClassName == null) {
                lastClassName = className;
            } else if (!lastClassName.equals(className)) {
                return SectionSelection.SELECT_FIRST_SECTION;
            }
        }
        return SectionSelection.SELECT_REF_EXPLORER;
    }

}
