/*
 * Backs the call tree table. The top-level rows are either one whole-snapshot row or one row per
 * thread, optionally followed by a row for heap objects that have no allocator frame. Each thread
 * or frame row expands lazily into child frame rows and technology event rows. Most rows carry one
 * long per measure, in measures order, and table column i + 1 shows measure i. Row identity for
 * expansion and selection is a packed (thread id, frame id) key, and a frame's key set includes
 * every ancestor frame.
 */
package com.alvero.calltree;

import com.alvero.util.collections.IntArrayValue;
import com.alvero.snapshot.BitIterator;
import com.alvero.snapshot.CallBuckets;
import com.alvero.snapshot.CallFrame;
import com.alvero.snapshot.OwnValueMetric;
import com.alvero.snapshot.ObjectSet;
import com.alvero.snapshot.ProfileMetric;
import com.alvero.snapshot.ProfileThread;
import com.alvero.snapshot.SettingsState;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.database.AverageTimeColumn;
import com.alvero.database.InvocationCountColumn;
import com.alvero.database.MethodTimeColumn;
import com.alvero.database.TechnologyRef;
import com.alvero.heap.model.GcedObjectsColumn;
import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.ObjectCountMetric;
import com.alvero.heap.model.RecordedObjectsColumn;
import com.alvero.ui.FilterManager;
import com.alvero.n.calltree2.CpuTimeSeries;
import com.alvero.n.calltree2.SamplesSeries;
import com.alvero.n.allocations.EmptyHolder;
import com.alvero.treetable.ColumnDefinition;
import com.alvero.util.ArrayUtil;
import com.alvero.util.Asserts;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Model for the call tree table
 */
public final class CallTreeModel extends RowTable {
    public final ProfileMetric[] measures;
    /**
     * Renderer of the Call Tree column, built with the own-value metric chosen by the constructor
     * scan, or null when none was found.
     */
    final CallTreeRenderer rootNode;
    /**
     * true when measures contain at least 1 MethodTimeColumn or CpuTimeSeries
     */
    private final boolean hasEdgeData;
    /**
     * Event source taken from a CpuTimeSeries measure; when set, childRows reads event rows from
     * it in preference to the snapshot's jeeRecords.
     */
    private final CallBuckets threadSource;
    /**
     * class filter if it exists in measures
     */
    public final SettingsState classFilter;

    /**
     * Root rows computed by buildRows and returned by getRows and getRoots.
     */
    private RowData[] rows;
    final CallTreeView2 context;

    /**
     * Model of call tree view
     */
    public CallTreeModel(CallTreeView2 context, ProfileMetric[] measures) {
        // The filter hides rows whose measure values are all zero. A null array already fails
        // inside the AcceptFilter constructor, before the check below.
        super(new AcceptFilter(measures));
        if (measures == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        this.context = context;
        this.measures = measures;
        OwnValueMetric rootCount = null;
        //find in given measures all with method time or extended thread
        //need for CallTreeModel::childRows
        boolean edgeData = false;
        CallBuckets threadSource = null;
        SettingsState classFilter = null;
        // The scan stops at the first MethodTimeColumn, ObjectCountMetric, GcedObjectsColumn or
        // RecordedObjectsColumn. Only measures up to and including that one can set hasEdgeData,
        // threadSource or classFilter, and rootCount wraps that single measure. For example, with
        // {CpuTimeSeries, MethodTimeColumn} both flags are set, while with {ObjectCountMetric,
        // CpuTimeSeries} threadSource stays null.
        for (ProfileMetric measure : measures) {
            if (measure instanceof MethodTimeColumn) {
                edgeData = true;
                classFilter = ((MethodTimeColumn) measure).filter;
            } else if (measure instanceof CpuTimeSeries) {
                threadSource = ((CpuTimeSeries) measure).stackTimes;
                edgeData = true;
            }
            if (measure instanceof MethodTimeColumn || measure instanceof ObjectCountMetric
                    || measure instanceof GcedObjectsColumn || measure instanceof RecordedObjectsColumn) {
                rootCount = new OwnValueMetric(
                        context.snapshot,
                        measure,
                        "",
                        ""
                );
                break;
            }
        }
        this.hasEdgeData = edgeData;
        this.threadSource = threadSource;
        this.classFilter = classFilter;

        ArrayList<ColumnDefinition> columnDefinitions = new ArrayList<ColumnDefinition>();
        rootNode = new CallTreeRenderer(context.snapshot, CallTreeMode.DIRECT_CALL, rootCount);
        // Column 0 shows the tree itself, and the measure columns follow it, so measure i is
        // column i + 1.
        columnDefinitions.add(new ColumnDefinition("Call Tree", new RowComparator(context.snapshot), rootNode));

        for (int i = 0; i < measures.length; i++) {
            ProfileMetric column = measures[i];
            // Each measure column is given its index, so its comparator and renderer read
            // values[i] of a row.
            columnDefinitions.add(new ColumnDefinition(
                    column.getValue(),
                    new ColumnComparator(i),
                    new MeasureRowAction(this, i, column),
                    column.getDescription()
            ));
        }

        setColumns(columnDefinitions, 1);

        // Must run last, because it reads measures and context, which are assigned above.
        buildRows();
    }

    /**
     * fill rows:
     * one row for the whole snapshot when threads are hidden, otherwise one row per thread;
     * if a classifier is set and the view is not collapsible, one more row with the count
     * and shallow size of the objects that have no allocator frame
     */
    final void buildRows() {
        ArrayList<RowData> rows = new ArrayList<RowData>();
        // With threads hidden, the single root row stands for frame 0 and holds snapshot-wide
        // values. Otherwise each thread row holds that thread's values at frame 0.
        if (context.hideInvisible) {
            long[] values1 = new long[measures.length];
            for (int i = 0; i < measures.length; i++) {
                values1[i] = measures[i].valueAt(0);
            }
            rows.add(new RowData(new CallFrame(0), values1));
        } else {
            for (ProfileThread extThread : context.snapshot.getExtThreads()) {
                long[] values = new long[measures.length];
                for (int j = 0; j < measures.length; j++) {
                    values[j] = measures[j].valueFor(extThread, 0);
                }
                rows.add(new RowData(extThread, values));
            }
        }

        if (context.classifier != null && !context.isCollapsible()) {
            long count = 0L;
            long shallowSize = 0L;

            // Walks every object id in the classifier and counts those without an allocator frame,
            // summing their shallow sizes. For example, two such objects of 16 and 24 bytes give
            // count 2 and size 40.
            HeapSnapshot heap = context.snapshot.requireLoaderInfo();
            BitIterator iterator = context.classifier.iterator();
            while (iterator.advance()) {
                int id = iterator.getCurrent();
                if (!heap.hasAllocatorFrame(id)) {
                    ++count;
                    shallowSize += heap.getShallowSize(id);
                }
            }

            // This row carries exactly two values, count then shallow size, rather than one value
            // per measure, and it has no children.
            rows.add(new RowData(new EmptyHolder(), count, shallowSize));
        }

        this.rows = rows.toArray(RowData.EMPTY4);
    }

    /**
     * Collect the keys of the frame and all its parent frames
     */
    public void addKeys(HashSet<Object> out, RowData row) {
        if (out == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (row == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        Object data = row.data;
        // Only frame rows produce keys; thread rows, event rows and the object row add nothing.
        if (data instanceof CallFrame) {
            ProfileThread source = row.source;
            // A row without a source thread uses thread id 0, which matches the keys valueOf
            // builds in the whole-snapshot view.
            int threadId = source != null ? source.id : 0;
            int frame = ((CallFrame) data).getIndex();
            SnapshotDatabase dataProvider = context.snapshot;
            //collect path of call tree through methods by their id
            while (frame >= 0) {
                // Climbs parent links until a negative frame id. For example, frame 7 with parent
                // 3, whose parent is 0, whose parent is -1, adds keys for 7, 3 and 0.
                out.add(ObjectSet.pack(threadId, frame));
                frame = dataProvider.getFrameParent(frame);
            }
        }

    }

    public Object valueOf(RowData ref) {
        if (ref == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        Object key;
        Object data = ref.data;
        // A thread row is keyed as frame 0 of its thread and a frame row by its frame index, so a
        // row keeps the same key across rebuilds. Other row kinds use the inherited path
        // component.
        if (data instanceof ProfileThread || data instanceof CallFrame) {
            ProfileThread source = ref.source;
            int threadId = source != null ? source.id : 0;
            int frameId = ref.data instanceof CallFrame ? ((CallFrame) ref.data).getIndex() : 0;
            key = ObjectSet.pack(threadId, frameId);
            if (key != null) {
                return key;
            }
        } else {
            key = super.toPathComponent(ref);
            if (key != null) {
                return key;
            }
        }

        throw new IllegalStateException("Method must not return null");
    }

    /**
     * Builds the children of one frame: the cached child frames, with any lazy-method children
     * placed in front, then one row per technology event of that frame.
     */
    private RowData[] childRows(ProfileThread thread, CallFrame parentFrame) {
        // Precondition: thread is null exactly when threads are hidden.
        if (thread == null != context.hideInvisible) {
            Asserts.fail();
        }

        int frameId = parentFrame.getIndex();
        FilterManager filters = FilterManager.getInstance();
        // Child frame ids come from the FilterManager cache, keyed by snapshot, frame and thread
        // index, so they already reflect the active filters.
        int[] frames = filters.getCachedIntArray(context.snapshot, frameId,
                context.model.rootNode.nodeIndex.find(thread));

        //add lazily loaded children unless the frame is filtered out
        if (frameId != 0 && (!filters.collapse || !filters.getFilterMarks(context.snapshot).get(frameId))) {
            // This runs only for non-root frames. When filters collapse frames, a marked frame
            // gets no lazy children either.
            IntArrayValue lazyChildren = new IntArrayValue();
            // Walks the sibling list from the first child until -1, keeping the frames whose
            // method is lazy.
            for (int childFrame = context.snapshot.getFrameFirstChild(frameId); childFrame != -1;
                 childFrame = context.snapshot.getFrameNextSibling(childFrame)) {
                if (context.snapshot.getFrameMethod(childFrame).lazy) {//lazy method
                    lazyChildren.add(childFrame);
                }
            }

            if (!lazyChildren.isEmpty()) {
                // The cached frames are appended after the lazy ones, so lazy children come first.
                lazyChildren.add(frames);
                frames = lazyChildren.toArray();
            }
        }

        ArrayList<TechnologyRef> data;
        // Event rows come from the CpuTimeSeries source if there is one. Otherwise they come from
        // the snapshot's jeeRecords when a MethodTimeColumn was found, and otherwise there are
        // none.
        if (threadSource != null) {
            data = threadSource.getEntries(thread != null ? thread.id : 0, frameId);
        } else if (hasEdgeData) {
            data = context.snapshot.jeeRecords.getEntries(thread != null ? thread.id : 0, frameId);
        } else {
            data = null;
        }

        // Frame rows fill the first frames.length slots, and event i goes to slot frames.length +
        // i.
        RowData[] result = new RowData[frames.length + (data != null ? data.size() : 0)];
        for (int i = 0; i < frames.length; i++) {
            int frame = frames[i];
            long[] values = new long[measures.length];
            for (int row = 0; row < values.length; row++) {
                ProfileMetric column = measures[row];
                // Each value is read at the child frame, snapshot-wide or for this thread, in
                // measures order.
                values[row] = context.hideInvisible ? column.valueAt(frame) : column.valueFor(thread, frame);
            }
            result[i] = thread != null ? new RowData(thread, new CallFrame(frame), values)
                    : new RowData(new CallFrame(frame), values);
        }

        boolean hadCollapsibleTech = false;
        if (data != null) {
            for (int i = 0; i < data.size(); i++) {
                TechnologyRef event = data.get(i);
                // The flag check depends on frameId alone, so once it holds for this frame every
                // event is skipped. A skipped event, like an event with an empty name, leaves a
                // null slot.
                if (classFilter != null &&
                    classFilter.isFlagged(context.snapshot, frameId)) {
                    hadCollapsibleTech = true;
                } else if (event.name.isEmpty()) {
                    hadCollapsibleTech = true;
                } else {
                    long[] values = new long[measures.length];
                    for (int row = 0; row < values.length; row++) {
                        ProfileMetric column = measures[row];
                        // A measure of none of these types stays 0. CpuTimeSeries scales the count
                        // by 1000, so 3 becomes 3000. AverageTimeColumn uses integer division, so
                        // count 10 and totalTime 4 give 2.
                        if (column instanceof MethodTimeColumn || column instanceof OwnValueMetric) {
                            values[row] = event.count;
                        } else if (column instanceof CpuTimeSeries) {
                            values[row] = event.count * 1000L;
                        } else if (column instanceof InvocationCountColumn || column instanceof SamplesSeries) {
                            values[row] = event.totalTime;
                        } else if (column instanceof AverageTimeColumn) {
                            values[row] = event.count / event.totalTime;
                        }
                    }
                    result[frames.length + i] = new RowData(
                            thread,
                            event,
                            values
                    );
                }
            }
        }
        // Null slots are removed only when some event was skipped, so the returned array holds no
        // nulls.
        return hadCollapsibleTech ? ArrayUtil.removeNulls(result) : result;
    }

    //return rows from buildRows
    protected RowData[] getRows() {
        RowData[] rows = this.rows;
        if (rows == null) {
            throw new IllegalStateException("Method must not return null");
        } else {
            return rows;
        }
    }

    //get children: calls or empty object
    protected RowData[] childrenOf(RowData parent) {
        if (parent == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else {
            Object element = parent.data;
            // A thread row expands from root frame 0 of that thread. A frame row uses the row's
            // source thread, which is null in the whole-snapshot view.
            if (element instanceof ProfileThread) {
                RowData[] result = this.childRows((ProfileThread) element, new CallFrame(0));
                if (result != null) {
                    return result;
                }
            } else if (element instanceof CallFrame) {
                RowData[] result = this.childRows(parent.source, (CallFrame) element);
                if (result != null) {
                    return result;
                }
            } else if (!(element instanceof EmptyHolder) && !(element instanceof TechnologyRef)) {
                // Object rows and event rows are leaves; any other data type is rejected.
                throw new IllegalArgumentException("Unknown data: " + element);
            } else {
                RowData[] result = RowData.EMPTY4;
                if (result != null) {
                    return result;
                }
            }

            throw new IllegalStateException("Method must not return null");
        }
    }

    /**
     * Tree path components come from valueOf, so expanded and selected state follows the packed
     * thread/frame key.
     */
    @Override
    public Object toPathComponent(Object parent) {
        if (parent == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else {
            Object result = this.valueOf((RowData) parent);
            if (result == null) {
                throw new IllegalStateException("Method must not return null");
            } else {
                return result;
            }
        }
    }

    /**
     * Adds the keys of a row's frame and of all its ancestors.
     */
    @Override
    public void collectNodes(HashSet out, Object row) {
        if (out == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else if (row == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        } else {
            this.addKeys(out, (RowData) row);
        }
    }

    @Override
    protected Object[] computeChildren(Object row) {
        if (row == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else {
            RowData[] children = this.childrenOf((RowData) row);
            if (children == null) {
                throw new IllegalStateException("Method must not return null");
            } else {
                return children;
            }
        }
    }

    @Override
    protected Object[] getRoots() {
        RowData[] rows = this.getRows();
        if (rows == null) {
            throw new IllegalStateException("Method must not return null");
        } else {
            return rows;
        }
    }
}
