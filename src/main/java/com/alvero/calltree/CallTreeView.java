/*
 * Shows back traces for a set of marked frames. BackTraceModel starts with one root row per method
 * among the marked frames, and each expansion moves every path one caller up, optionally skipping
 * callers that the filters hide. A row keeps, in paths, the pairs of original marked frame and the
 * frame reached so far. Its metric values are always summed over the original marked frames, so a
 * row's totals never come from the callers themselves. setFilter swaps the frame set and rebuilds
 * the tree, while measure and getCollapsePolicy let subclasses change how values are taken and
 * whether hidden callers are skipped.
 */
package com.alvero.calltree;

import com.alvero.deadlock.Formats;
import com.alvero.export.ExportName;
import com.alvero.heap.model.SnapshotObject;
import com.alvero.n.actions.ActionGroup;
import com.alvero.n.binding.ContextRegistry;
import com.alvero.snapshot.BitIterator;
import com.alvero.snapshot.CallFrame;
import com.alvero.snapshot.EventRef;
import com.alvero.snapshot.ProfileMetric;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.treetable.CellRenderState;
import com.alvero.treetable.ColumnDefinition;
import com.alvero.treetable.TableScrollPane;
import com.alvero.treetable.TreeTable;
import com.alvero.ui.AbstractDataRenderer;
import com.alvero.ui.FilterManager;
import com.alvero.ui.HelpHint;
import com.alvero.ui.PopupMenus;
import com.alvero.ui.TreeAutoExpander;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;

import javax.swing.JPanel;

/**
 * Back traces of a set of frames (the filter): the top rows are the methods of the marked frames,
 * and the children of a row are the methods that called it, merged by method. A row's value for a
 * metric is the sum of measure(metric, frame) over the marked frames whose caller path reaches it.
 */
public class CallTreeView extends JPanel {
    public final SnapshotDatabase session;
    public final ProfileMetric[] metrics;
    public final BackTraceModel model;
    public final TreeTable<RowData> tree;
    /**
     * Read by getRoots each time the tree is built. It is changed only through the constructor and
     * setFilter.
     */
    EventRef filter;

    public CallTreeView(SnapshotDatabase session, EventRef filter, ProfileMetric[] metrics, SnapshotObject classifier,
                        String key, ExportName exportName, ActionGroup actions, HelpHint helpHint, boolean showRootsOnly) {
        super(new BorderLayout());
        if (session == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        if (filter == null) throw new IllegalArgumentException("Parameter 2 must not be null");
        if (metrics == null) throw new IllegalArgumentException("Parameter 3 must not be null");
        this.session = session;
        this.metrics = metrics;
        this.filter = filter;
        this.model = new BackTraceModel();
        this.tree = new TreeTable<>(model, key, "No back traces", exportName);
        add(new TableScrollPane(tree), BorderLayout.CENTER);
        ContextRegistry.addContext(tree, new CallTreeValueProvider(tree));
        ContextRegistry.addHint(tree, helpHint);
        TreeAutoExpander.install(tree);
        if (actions != null) {
            PopupMenus.setPopupMenu(tree, actions);
        }
    }

    /**
     * Shows the back traces of another frame set, keeping the columns.
     */
    public void setFilter(EventRef filter) {
        if (filter == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        // The new filter must be stored before the tree is refreshed, because getRoots reads this
        // field when the roots are rebuilt.
        this.filter = filter;
        model.reset();
        tree.refreshTree();
    }

    /**
     * Value of one marked frame for a metric.
     */
    protected long measure(ProfileMetric metric, int frame) {
        // Called once for each marked frame and metric while a row is grouped, so an override
        // changes every row's totals.
        return metric.valueAt(frame);
    }

    /**
     * When the policy says so, callers hidden by the filters are skipped. Null keeps every caller.
     */
    protected Collapsible getCollapsePolicy() {
        // The policy is read again on every expansion, so a change takes effect for rows expanded
        // later.
        return null;
    }

    /**
     * Tree of callers. Each row keeps the marked frames it stands for and, for each, the frame
     * reached on its caller path.
     */
    public final class BackTraceModel extends RowTable {
        /**
         * Maps each row, by identity, to its pairs of original marked frame and reached frame. It
         * is cleared on every getRoots, so rows from an earlier build find no entry and get no
         * children.
         */
        private final IdentityHashMap<RowData, int[][]> paths = new IdentityHashMap<>();

        BackTraceModel() {
            super(new AcceptFilter(metrics));
            ArrayList<ColumnDefinition> columns = new ArrayList<>();
            columns.add(new ColumnDefinition("Back Traces", new RowComparator(session), new CallTreeRenderer(session, CallTreeMode.BACK_CALL)));
            for (int i = 0; i < metrics.length; i++) {
                // Table column i + 1 shows metrics[i]. ColumnComparator and ValueRenderer both
                // index RowData.values by i, the metric index.
                columns.add(new ColumnDefinition(metrics[i].getValue(), new ColumnComparator(i), new ValueRenderer(metrics[i], i), metrics[i].getDescription()));
            }
            setColumns(columns, 0);
        }

        @Override
        protected Object[] getRoots() {
            paths.clear();
            ArrayList<int[]> pairs = new ArrayList<>();
            BitIterator it = filter.iterator();
            while (it.advance()) {
                int frame = it.getCurrent();
                // Frame 0 is skipped, and each marked frame starts as its own reached frame. For
                // example, marks {0, 4, 9} give the pairs (4,4) and (9,9).
                if (frame > 0) pairs.add(new int[]{frame, frame});
            }
            return group(pairs);
        }

        @Override
        protected Object[] computeChildren(Object parent) {
            int[][] pairs = paths.get((RowData) parent);
            if (pairs == null) return RowData.EMPTY4;
            Collapsible policy = getCollapsePolicy();
            boolean collapse = policy != null && policy.shouldCollapse();
            // Hidden callers are looked up only when a policy exists and asks to collapse.
            // Otherwise hidden stays null and the loop below runs no steps.
            EventRef hidden = collapse ? FilterManager.getInstance().getFilterMarks(session) : null;
            ArrayList<int[]> callers = new ArrayList<>();
            for (int[] pair : pairs) {
                int caller = session.getFrameParent(pair[1]);
                // Climbs past callers that are set in hidden. With the chain 9→6→2 and frame 6
                // hidden, the pair (9,9) goes to caller 2.
                while (hidden != null && caller > 0 && hidden.get(caller)) {
                    caller = session.getFrameParent(caller);
                }
                // A path whose caller is 0 or less has ended and is dropped. Keeping pair[0] makes
                // the values at every depth measure the original marked frames.
                if (caller > 0) callers.add(new int[]{pair[0], caller});
            }
            return group(callers);
        }

        /**
         * Merges (marked frame, reached frame) pairs into one row per method of the reached frame.
         */
        private RowData[] group(ArrayList<int[]> pairs) {
            // LinkedHashMap keeps methods in the order they are first seen, so the rows follow the
            // order of the pairs.
            LinkedHashMap<Integer, ArrayList<int[]>> byMethod = new LinkedHashMap<>();
            for (int[] pair : pairs) {
                byMethod.computeIfAbsent(session.getFrameMethodId(pair[1]), k -> new ArrayList<>()).add(pair);
            }
            RowData[] rows = new RowData[byMethod.size()];
            int n = 0;
            for (ArrayList<int[]> list : byMethod.values()) {
                long[] values = new long[metrics.length];
                // A scratch marker from the session makes each marked frame add to a row at most
                // once. It is released again once the row's values are summed.
                EventRef counted = session.getAllocationMap();
                for (int[] pair : list) {
                    if (counted.isMarked(pair[0])) continue;
                    counted.mark(pair[0]);
                    for (int i = 0; i < metrics.length; i++) {
                        // For example, if frames 4 and 9 share a method, their pairs form one row
                        // whose values are measure(m,4) + measure(m,9) for each metric m.
                        values[i] += measure(metrics[i], pair[0]);
                    }
                }
                session.releaseMarker(counted);
                // The first pair's reached frame stands for the method in the tree column.
                RowData row = new RowData(new CallFrame(list.get(0)[1]), values);
                // The pairs stored here are what computeChildren and collectDescendants read for
                // this row.
                paths.put(row, list.toArray(new int[0][]));
                rows[n++] = row;
            }
            return rows;
        }

        /**
         * Marked frames that reach the row through its caller path.
         */
        public void collectDescendants(RowData row, EventRef out) {
            int[][] pairs = paths.get(row);
            if (pairs == null) return;
            // Marks go into a set that the caller owns. A row from an earlier build adds nothing.
            for (int[] pair : pairs) out.mark(pair[0]);
        }
    }

    /**
     * One metric column: the row's value in the metric's unit.
     */
    static final class ValueRenderer extends AbstractDataRenderer<RowData> {
        private final ProfileMetric metric;
        private final int index;

        ValueRenderer(ProfileMetric metric, int index) {
            this.metric = metric;
            this.index = index;
        }

        @Override
        protected void configure(CellRenderState<? extends RowData> state) {
            // The weight is clamped to at least 1, so a metric with weight 0 cannot divide by
            // zero. With value 2500 and weight 1000 the title shows 2, because integer division
            // truncates.
            long weight = Math.max(1L, metric.getUnitWeight());
            setTitle(Formats.formatValue(state.value.values[index] / weight));
        }
    }
}
