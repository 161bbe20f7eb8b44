/*
 * Builds one merged callee tree per given method. Each root sums metric values over all of that
 * method's frames, optionally cut to a path filter, and each level below merges the next frames by
 * method into SourcePoint nodes. The constructor seeds, per method index, the root, a merge filter
 * and one pending group holding the root's frames. getChildren expands the whole pending level at
 * once, caches each group's children and keeps their frame groups as the new pending level, so
 * nodes must be expanded level by level. The static applyPathFilter marks frames reached by
 * following a method path downward.
 */
package com.alvero.calltree;

import com.alvero.snapshot.OwnValueMetric;
import com.alvero.snapshot.BitIterator;
import com.alvero.snapshot.CallFrame;
import com.alvero.snapshot.EventRef;
import com.alvero.snapshot.MethodProbe;
import com.alvero.snapshot.ProbeFactory;
import com.alvero.snapshot.ProfileMetric;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.database.InvocationCountColumn;
import com.alvero.ui.FilterManager;
import com.alvero.util.Asserts;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

final class MergedTreeIndex {
    private final SourcePoint[] rootNodes;
    private final SnapshotDatabase tree;
    private final ProfileMetric[] metrics;
    /**
     * Per method index, the frames through which the upward parent walk in getChildren may pass.
     */
    private final EventRef[] mergeFilters;
    private final MethodProbe[] methods;
    /**
     * Per method index, maps a node to its children once its level is expanded; nodes that were
     * given no frames never get an entry.
     */
    private final HashMap<SourcePoint, ArrayList<SourcePoint>>[] childrenCache;
    /**
     * Per method index, the node-and-frames groups of the shallowest level not yet expanded;
     * getChildren replaces this list after each expansion.
     */
    private final List<NodeEntries>[] pendingEntries;

    @SuppressWarnings("unchecked")
    public MergedTreeIndex(
            SnapshotDatabase tree,
            ProfileMetric[] metrics,
            @Nullable EventRef pathFilter,
            MethodProbe[] methods) {
        this.methods = methods;
        rootNodes = new SourcePoint[methods.length];
        pendingEntries = new List[methods.length];
        childrenCache = new HashMap[methods.length];
        mergeFilters = new EventRef[methods.length];

        this.tree = tree;
        this.metrics = metrics;
        for (int i = 0; i < methods.length; i++) {
            MethodProbe method = methods[i];
            EventRef allFrames = ProbeFactory.create(this.tree, method);
            // With a null pathFilter all frames of the method are kept; otherwise only those also
            // in pathFilter.
            if (pathFilter != null)
                allFrames.intersect(pathFilter);

            // Frames the parent walk may pass: the method's own frames, widened by
            // ProbeFactory.addDescendants.
            EventRef mergeFilter = this.tree.getAllocationMap();
            mergeFilter.union(allFrames);
            ProbeFactory.addDescendants(this.tree, mergeFilter);
            mergeFilters[i] = mergeFilter;

            // The last argument is the method index, which getChildren reads, so it must be i.
            SourcePoint rootNode = new SourcePoint(method, 0, new long[this.metrics.length], null, i);
            // On a frame that isMarked reports, only OwnValueMetric and InvocationCountColumn
            // values are added. Example: values 5 and 3 on two frames, the second marked, give 5
            // in a total column but 8 in an own-value column.
            BitIterator f = allFrames.iterator();
            while (f.advance()) {
                int frame = f.getCurrent();
                boolean recursive = this.tree.isMarked(frame);
                for (int mi = 0; mi < this.metrics.length; mi++) {
                    ProfileMetric metric = this.metrics[mi];
                    if (!recursive || metric instanceof OwnValueMetric || metric instanceof InvocationCountColumn)
                        rootNode.counts[mi] += metric.valueAt(frame);
                }
            }
            rootNodes[i] = rootNode;

            childrenCache[i] = new HashMap<>();

            // The same frames are iterated again to form the single pending group from which the
            // first getChildren call builds the root's children.
            ArrayList<CallFrame> frames = new ArrayList<>();
            f = allFrames.iterator();
            while (f.advance())
                frames.add(new CallFrame(f.getCurrent()));

            NodeEntries entries = new NodeEntries(rootNode, frames);
            pendingEntries[i] = Collections.singletonList(entries);
        }
    }

    public SourcePoint getRoot(int methodIndex) {
        return rootNodes[methodIndex];
    }

    public ArrayList<SourcePoint> getChildren(SourcePoint source) {
        int methodIndex = source.methodIndex;
        ArrayList<SourcePoint> result = childrenCache[methodIndex].get(source);
        if (result != null) {
            return result;
        }

        // Expands every group of the pending level, not only source; the result is null when
        // source is neither cached nor a node of that level, such as a node two levels below the
        // last expansion.
        List<NodeEntries> prevEntries = pendingEntries[methodIndex];
        ArrayList<NodeEntries> entries = new ArrayList<>();
        for (NodeEntries prevGroup : prevEntries) {
            // Within a group, callees are merged by method into one node each, a null method from
            // getMethodOrNull included, and their frames are gathered in frameMap.
            HashMap<MethodProbe, SourcePoint> nodeMap = new HashMap<>();
            HashMap<MethodProbe, ArrayList<CallFrame>> frameMap = new HashMap<>();
            for (CallFrame frame1 : prevGroup.ids) {
                int frame = frame1.getIndex();
                // The next frames of each frame are read from the array FilterManager caches for
                // this tree and frame.
                for (int nextFrame : FilterManager.getInstance().getCachedIntArray(tree, frame)) {
                    MethodProbe method = tree.getMethodOrNull(nextFrame);

                    SourcePoint node = nodeMap.get(method);
                    if (node == null) {
                        node = new SourcePoint(method, 0, new long[metrics.length], null, methodIndex);
                        nodeMap.put(method, node);
                    }

                    // A callee that is the root method itself gets a node but no frames and no
                    // counts, so it is never expanded. MergedTreeModel shows it as a recursive-call
                    // row.
                    if (method != methods[methodIndex]) {
                        ArrayList<CallFrame> list = frameMap.computeIfAbsent(method, (x) -> new ArrayList<>());
                        list.add(new CallFrame(nextFrame));

                        // Non-additive values are skipped if the method already occurs above a call of the root method
                        boolean prevSame = false;
                        boolean parentSame = false;
                        // Walks up from the callee and stops at frame 0 or at the first frame outside
                        // the merge filter. The root method must be met first, and the callee's
                        // own method further up.
                        for (int p = tree.getFrameParent(nextFrame);
                             p != 0 && mergeFilters[methodIndex].isMarked(p);
                             p = tree.getFrameParent(p)) {
                            MethodProbe parentMethod = tree.getMethodOrNull(p);
                            // Example: for a callee C reached as C, then root method R, then C,
                            // the walk from the inner C meets R and then the outer C, so the inner
                            // C adds only own values and invocation counts.
                            if (!prevSame && parentMethod == methods[methodIndex]) {
                                prevSame = true;
                            } else if (prevSame && parentMethod == method) {
                                parentSame = true;
                                break;
                            }
                        }

                        for (int mi = 0; mi < metrics.length; mi++) {
                            ProfileMetric metric = metrics[mi];
                            if (!parentSame || metric instanceof OwnValueMetric ||
                                metric instanceof InvocationCountColumn) {
                                node.counts[mi] += metric.valueAt(nextFrame);
                            }
                        }
                    }
                }
            }

            // Children are listed in HashMap order, and this list is what later calls return for
            // the group's node.
            ArrayList<SourcePoint> nodeChildren = new ArrayList<>(nodeMap.values());
            childrenCache[methodIndex].put(prevGroup.node, nodeChildren);
            for (SourcePoint child : nodeChildren) {
                ArrayList<CallFrame> group = frameMap.get(child.method);
                if (group != null)
                    entries.add(new NodeEntries(child, group));
            }
        }
        pendingEntries[methodIndex] = entries;

        return childrenCache[methodIndex].get(source);
    }


    /**
     * Marks in out each frame ending a downward chain from a frame of source whose methods follow
     * methods in order, then widens out with ProbeFactory.addDescendants. methods needs an element
     * whenever source has a frame, since matching reads its first element.
     */
    public static void applyPathFilter(
            @NotNull EventRef source,
            @NotNull SnapshotDatabase tree,
            @NotNull MethodProbe[] methods,
            @NotNull EventRef out) {
        if (source == null)
            throw new IllegalArgumentException("Parameter 1 must not be null");

        if (tree == null)
            throw new IllegalArgumentException("Parameter 2 must not be null");

        if (methods == null)
            throw new IllegalArgumentException("Parameter 3 must not be null");

        if (out == null)
            throw new IllegalArgumentException("Parameter 4 must not be null");


        Asserts.arrayFilled(methods);
        // Marked frames from the FilterManager may be passed through after a marked match without
        // using up a path element.
        EventRef filterMarks = FilterManager.getInstance().getFilterMarks(tree);
        BitIterator f = source.iterator();
        while (f.advance())
            collectMatchingPath(f.getCurrent(), 0, false, filterMarks, methods, out, tree);

        ProbeFactory.addDescendants(tree, out);
    }

    /**
     * Matches rel[level] at start and, on a match, recurses into each child at the next level
     * through the first-child and next-sibling chain, which ends at -1; only a match of the last
     * element is marked.
     */
    private static void collectMatchingPath(
            int start,
            int level,
            boolean prevMatchMarkedMethod,
            EventRef excludeFilter,
            MethodProbe[] rel,
            EventRef out,
            @NotNull SnapshotDatabase tree) {

        if (tree == null) {
            throw new IllegalArgumentException("Parameter 7 must not be null");
        }

        boolean markedMethod = excludeFilter.isMarked(start);

        // Marked frames after a marked match are passed through without consuming a path level
        if (prevMatchMarkedMethod && markedMethod) {
            // Example with rel of A then B: a marked A matches level 0, its marked child X passes
            // through at level 1, and a B below X is marked; if A is unmarked, X itself must be B.
            int chain = tree.getFrameFirstChild(start);
            while (chain != -1) {
                collectMatchingPath(chain, level, true, excludeFilter, rel, out, tree);
                chain = tree.getFrameNextSibling(chain);
            }
            return;
        }

        MethodProbe method = tree.getFrameMethod(start);
        if (rel[level] != method)
            return;

        if (level == rel.length - 1) {
            out.mark(start);
            return;
        }

        int chain = tree.getFrameFirstChild(start);
        while (chain != -1) {
            collectMatchingPath(chain, level + 1, markedMethod, excludeFilter, rel, out, tree);
            chain = tree.getFrameNextSibling(chain);
        }

    }

}
