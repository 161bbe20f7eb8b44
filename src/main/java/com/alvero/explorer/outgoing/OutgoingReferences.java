/*
 * Provides the object explorer tab: a tree table of heap objects with name, retained size and
 * shallow size columns. When built from a candidate set, it filters that set by an optional
 * pattern and fills items with one top-level row per match. Above maxObjectsToShow matches, the
 * rows are chosen by size through TopEntries and an "and more..." row is added. When built from a
 * ready array of nodes, it shows those nodes as given and has no search field. ObjectSearchField
 * and SelectionValueProvider read and write this instance's fields, such as filterMatcher, tree,
 * heap and candidates.
 */
package com.alvero.explorer.outgoing;

import com.alvero.actions.ExpandMode;
import com.alvero.settings.StringArrayPreference;
import com.alvero.snapshot.BitIterator;
import com.alvero.snapshot.ConfigProperties;
import com.alvero.snapshot.ObjectSetProcessor;
import com.alvero.snapshot.ProfileThread;
import com.alvero.heap.model.Columns;
import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.IndexPair;
import com.alvero.heap.model.SnapshotObject;
import com.alvero.ui.Anchor;
import com.alvero.ui.Fill;
import com.alvero.ui.HelpHint;
import com.alvero.ui.HelpTopics;
import com.alvero.ui.LayoutConstraints;
import com.alvero.ui.PopupMenus;
import com.alvero.ui.ProgressTracker;
import com.alvero.ui.RichTextBuilder;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.TableListener;
import com.alvero.n.actions.ActionGroups;
import com.alvero.n.binding.ContextRegistry;
import com.alvero.n.allocations.AbstractNode;
import com.alvero.n.allocations.ArrayNode;
import com.alvero.n.r.retention.TopEntries;
import com.alvero.n.r.retention.TopEntry;
import com.alvero.export.ExportName;
import com.alvero.treetable.ColumnDefinition;
import com.alvero.treetable.TableScrollPane;
import com.alvero.treetable.TreeTable;
import com.alvero.views.TabContentSource;
import com.alvero.util.Asserts;

import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class OutgoingReferences implements TabContentSource {
    public static final HelpHint outgoingGroup = new HelpHint(HelpTopics.objectsViewExplorer, "Object explorer: outgoing references");
    /**
     * Configuration flag, read once when the class loads, defaulting to false.
     */
    final static boolean showCoreClassRefs = ConfigProperties.getBoolean("yk.show.refs.to.core.classes", false);
    /**
     * Row cap, read once when the class loads, with a default of 500. filterObjects uses it to
     * decide when to switch to top-N selection.
     */
    public static final int maxObjectsToShow = ConfigProperties.getInt("yk.max.objects.to.show", 500);
    protected final OutgoingChildren adapter;
    JComponent component;
    protected TreeTable<Columns> tree;
    public final HeapSnapshot heap;
    protected final ArrayList<Columns> items;
    final SnapshotObject candidates;
    /**
     * Current search pattern, set by ObjectSearchField before each new filter run. Null shows
     * every candidate.
     */
    Matcher filterMatcher;
    private final TableListener context;
    /**
     * Set when the matches passed the cap and the "and more..." row was appended. Cleared at the
     * start of every filterObjects call.
     */
    boolean limitExceeded;

    public OutgoingReferences(HeapSnapshot heap, SnapshotObject candidates, TableListener context) {
        super();
        if (heap == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        this.candidates = candidates;
        this.heap = heap;
        this.context = context;
        items = new ArrayList<>();
        // Fills items before the adapter and tree exist, with no pattern yet and sort column -1.
        filterObjects(-1, 0);
        adapter = new OutgoingChildren(this);
        initView(new ExportName("Object explorer"), "No objects match the filter", outgoingGroup, true);
    }

    public OutgoingReferences(HeapSnapshot heap, SnapshotObject candidates) {
        this(heap, candidates, null);
    }

    /**
     * Shows the given nodes as they are. Because candidates is null, filterObjects returns at
     * once, so filtering never changes these items.
     */
    public OutgoingReferences(HeapSnapshot heap, AbstractNode[] items, ExportName exportName, String title, HelpHint help) {
        super();
        if (heap == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (items == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        if (exportName == null) {
            throw new IllegalArgumentException("Parameter 3 must not be null");
        }
        if (title == null) {
            throw new IllegalArgumentException("Parameter 4 must not be null");
        }
        Asserts.arrayFilled(items);
        this.candidates = null;
        this.heap = heap;
        this.context = null;
        this.items = new ArrayList<>(Arrays.asList(items));
        adapter = new OutgoingChildren(this);
        initView(exportName, title, help, false);
    }

    /**
     * Creates the tree, registers the selection context and help hint, and installs a popup whose
     * expansion is limited to 5 levels. When withFilter is true, it stacks the search field above
     * the scroll pane in a grid bag panel; otherwise the scroll pane itself is the component.
     */
    private void initView(ExportName exportName, String title, HelpHint help, boolean withFilter) {
        if (exportName == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (title == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        tree = new OutgoingRefExplorer(this, title, exportName);
        SwingUtils.focusFilter.install(tree, true);
        TableScrollPane scrollPane = new TableScrollPane(tree);
        ContextRegistry.addContext(tree, new SelectionValueProvider(this, null));
        ContextRegistry.addHint(tree, help);
        PopupMenus.setPopupMenu(tree, ActionGroups.memPopupGroup(ExpandMode.EXPAND_SELECTED_5_LEVELS_ONLY));
        if (withFilter) {
            JPanel panel = new JPanel(new GridBagLayout());
            panel.add(
                new ObjectSearchField(this, "Class _name, string value, thread name or ID",
                    new StringArrayPreference("object-explorer.filter.patterns"), false),
                new LayoutConstraints(0, 0, 1, 1, 1.0, 0.0, Anchor.WEST, Fill.NONE, new Insets(5, 10, 5, 0))
            );
            // Row 1 gets vertical weight 1.0 and fills in both directions, so the table takes all
            // spare height while the field row keeps its natural height.
            panel.add(scrollPane, new LayoutConstraints(0, 1, 1, 1, 1.0, 1.0, Anchor.CENTER, Fill.BOTH));
            component = panel;
        } else {
            component = scrollPane;
        }
    }

    void filterObjects(int sortColumn, int sortOrder) {
        limitExceeded = false;
        if (candidates == null) {
            return;
        }
        SnapshotObject matched = heap.newObjectSet();
        SnapshotObject excluded = heap.newObjectSet();
        try {
            int size = candidates.clearPadding();
            // progress spans the name scan and the pattern filter pass
            int total = size * 2;
            Matcher matcher = filterMatcher;
            // With a pattern, a class name match keeps the object, and a miss on a non-thread
            // object sends it to excluded for the value pass. A thread whose class name misses is
            // kept if its thread name or a non-empty native id matches. Otherwise that thread is
            // dropped here and does not reach the second pass.
            if (matcher != null) {
                int ix = 1;
                BitIterator i = candidates.bitIterator();
                while (i.advance()) {
                    // Progress is posted every 10000 objects to limit update cost. Because ix
                    // starts at 1, the first update comes at the 10000th object.
                    if (ix % 10000 == 0) {
                        ProgressTracker.getCurrent().setProgress(ix, total);
                    }
                    int objectId = i.getCurrent();
                    if (matcher.reset(heap.getEffectiveClass(objectId).getName()).find()) {
                        matched.add(objectId);
                    } else if (!heap.isThread(objectId)) {
                        excluded.add(objectId);
                    } else {
                        String threadName = heap.getThreadName(objectId);
                        if (threadName != null && matcher.reset(threadName).find()) {
                            matched.add(objectId);
                        } else {
                            ProfileThread trace = heap.getProfileThread(objectId);
                            if (trace != null) {
                                String nativeId = trace.getNativeIdText();
                                if (!nativeId.isEmpty() && matcher.reset(nativeId).find()) {
                                    matched.add(objectId);
                                }
                            }
                        }
                    }
                    ix++;
                }
                // Second pass: the excluded objects are matched by their values. Progress is
                // reported from offset size, so the bar moves on from the halfway point of total
                // toward the end.
                SnapshotObject greyA = new ProgressReportingFilter(
                    this,
                    excluded,
                    matcher, true, true,
                    null,
                    true,
                    size,
                    total).evaluate(heap);
                matched.addAll(greyA);
            } else {
                // With no pattern, every candidate is shown.
                matched.addAll(candidates);
            }
            // items is cleared only after matching has finished, so an exception in the matching
            // above leaves the previous rows in place.
            items.clear();
            // At or under the cap, each match becomes a top-level row IndexPair(id, -1). Target -1
            // means the row stands for the object itself, as toObjectId reads it.
            if (matched.clearPadding() <= maxObjectsToShow) {
                BitIterator i = matched.bitIterator();
                while (i.advance()) {
                    int objectId = i.getCurrent();
                    items.add(new IndexPair(objectId, -1));
                }
            } else {
                // Over the cap, SizeValueCalculator keys each object by size for the current sort
                // column, and TopEntries is merged to maxObjectsToShow + 1 entries. Every returned
                // entry becomes a row, and only a count above the cap adds the "and more..." row.
                ObjectSetProcessor sizer = new SizeValueCalculator(this, sortColumn, sortOrder);
                List<TopEntry> entries = TopEntries.merge(maxObjectsToShow + 1, sizer.process(matched)).getEntries();
                for (TopEntry topEntry : entries) {
                    items.add(new IndexPair(topEntry.nodeId, -1));
                }
                if (entries.size() > maxObjectsToShow) {
                    items.add(new ArrayNode(null, Columns.EMPTY, new RichTextBuilder("and more...")));
                    limitExceeded = true;
                }
            }
        } finally {
            // Both scratch sets are released even if filtering throws. The early return above
            // happens before either set is allocated.
            heap.releaseSet(excluded);
            heap.releaseSet(matched);
        }
    }

    @Override
    public final JComponent createComponent() {
        JComponent component = this.component;
        if (component == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return component;
    }

    @Override
    public final TreeTable getContext() {
        TreeTable tree1 = tree;
        if (tree1 == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return tree1;
    }

    /**
     * Resolves a row to the object it shows. Target -1 means the source itself; any other target
     * follows the reference stored in source at that slot.
     */
    protected static int toObjectId(IndexPair ref, HeapSnapshot heap) {
        if (ref == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        int source = ref.getSource();
        int target = ref.getTarget();
        return target != -1 ? heap.getReference(source, target) : source;
    }

    protected int getLevelCount() {
        return 1;
    }

    /**
     * Columns go in the order name, retained size, shallow size. Indices 1 and 2 are the ones
     * SizeValueCalculator tests for when it picks a size key.
     */
    protected void addColumns(ArrayList<ColumnDefinition<Columns>> columns) {
        if (columns == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        columns.add(nameColumn());
        columns.add(
            new ColumnDefinition(
                "Retained Size",
                new RetainedSizeComparator(this),
                new RetainedSizeBar(heap, 0L, true),
                "Retained size of objects (in bytes)"
            )
        );
        columns.add(
            new ColumnDefinition(
                "Shallow Size",
                new ShallowSizeComparator(this),
                new ShallowSizeBar(heap, true),
                "Shallow size of objects (in bytes)"
            )
        );
    }

    /**
     * Ordering and rendering of the name column receive the same heap and listener, so rows sort
     * according to the data they display.
     */
    protected final ColumnDefinition<Columns> nameColumn() {
        return new ColumnDefinition<>("Name", new ObjectComparator(heap, context), new OutgoingRefsRenderer(heap, context));
    }

}
