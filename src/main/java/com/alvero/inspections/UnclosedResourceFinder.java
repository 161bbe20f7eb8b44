/*
 * Collects objects pending finalization whose resource-state field shows they were never closed,
 * grouped per class. First, each root class id is given a ResourceStateChecker by class name.
 * Checkers are then copied to classes without one from the id returned by getInstanceSize, pass
 * after pass, until nothing changes. Each candidate whose root type is FINALIZER is tested with
 * its class's checker and added to a per-class list. Finally, UnclosedResourceCollector turns each
 * list into a ResourceNode.
 */
package com.alvero.inspections;


import com.alvero.util.collections.IntArrayValue;
import com.alvero.util.collections.IntMap;
import com.alvero.heap.model.ClassDescriptor;
import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.Reachability;
import com.alvero.heap.model.SnapshotObject;
import com.alvero.ui.ProgressCounter;
import com.alvero.ui.ProgressTracker;

final class UnclosedResourceFinder implements ChunkProvider {

    final ChunkEntry[] nodes;
    /**
     * This checker reports every instance as closed. Classes mapped to it produce no results, and
     * the propagation loop never copies it to other classes.
     */
    final ResourceStateChecker unknownChecker = new ResourceStateChecker() {
        public boolean isNotClosedResource(final HeapSnapshot snapshot, final int instance) {
            return false;
        }
    };

    /**
     * Returns null for classes with no known rule, and also when FieldValueResourceChecker.create
     * finds no such field, so those classes get no checker of their own.
     */
    private ResourceStateChecker checkerFor(final ClassDescriptor desc) {
        if (desc == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        final String className = desc.getName();
        if (className.equals("java.util.Scanner")
                || className.equals("java.net.ServerSocket")
                || className.equals("java.net.Socket")
                || className.equals("java.io.FileInputStream")
                || className.equals("java.io.FileOutputStream")
                || className.equals("java.io.RandomAccessFile")
        ) {
            // For these classes an instance is reported when its "closed" field reads 0.
            return FieldValueResourceChecker.create(desc, 0, "closed");
        } else if (className.equals("java.net.SocketInputStream")
                || className.equals("java.net.SocketOutputStream")
        ) {
            // Socket stream classes get the always-closed checker, so they are never reported, and
            // propagation skips copying it to classes below them.
            return unknownChecker;
        } else if (className.equals("java.util.zip.ZipFile")) {
            // ZipFile is reported when closeRequested reads 0; the channel base and the stream
            // encoder and decoder are reported when their open flag reads 1.
            return FieldValueResourceChecker.create(desc, 0, "closeRequested");
        } else if (className.equals("java.nio.channels.spi.AbstractInterruptibleChannel")) {
            return FieldValueResourceChecker.create(desc, 1, "open");
        } else if (className.equals("sun.nio.cs.StreamEncoder")
                || className.equals("sun.nio.cs.StreamDecoder")
        ) {
            return FieldValueResourceChecker.create(desc, 1, "isOpen");
        }
        return null;
    }

    public UnclosedResourceFinder(final SnapshotObject candidates) {
        if (candidates == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        final HeapSnapshot heap = candidates.getSnapshot();
        // When candidates.isRoot() is true, the scan is narrowed to finalizer-reachable objects;
        // otherwise the given candidates are scanned as they are.
        final SnapshotObject filterSet = candidates.isRoot() ? heap.getFinalizerReachable() : candidates;
        final int[] roots = heap.getRootIds();
        final IntMap pieces = new IntMap(roots.length);
        for (final int rootClassId : roots) {
            final ResourceStateChecker checker = checkerFor(heap.getClass(rootClassId));
            if (checker != null) {
                pieces.put(rootClassId, checker);
            }
        }
        // propagate checkers from superclasses until nothing changes
        for (boolean probablyHasNulls = false; !probablyHasNulls;) {
            probablyHasNulls = true;
            for (final int rootClassId : roots) {
                if (pieces.get(rootClassId) == null) {
                    // The id returned by getInstanceSize is used here as the parent class id when
                    // looking up an inherited checker.
                    final int parentClassId = heap.getInstanceSize(rootClassId);
                    final ResourceStateChecker parentChecker = (ResourceStateChecker) pieces.get(parentClassId);
                    if (parentChecker != null && parentChecker != unknownChecker) {
                        pieces.put(rootClassId, parentChecker);
                        probablyHasNulls = false;
                    }
                }
            }
        }
        // Maps a class id to the list of its unclosed instances; each new list starts with
        // capacity 2.
        final IntMap resources = new IntMap(1000, 1F);
        final ProgressTracker tracker = ProgressTracker.getCurrent();
        final ProgressCounter pc = tracker.createCounter(filterSet);
        while (pc.advance()) {
            final int instance = pc.getValue();
            final Reachability rt = heap.getRootType(instance);
            // Only objects whose root type is FINALIZER are considered, even when the candidate
            // set was not narrowed above.
            if (rt != Reachability.FINALIZER) {
                continue;
            }
            final int rootClass = heap.getDominator(instance);
            // The id from getDominator is used as the instance's class id, and instances of
            // classes without a checker are skipped.
            final ResourceStateChecker checker = (ResourceStateChecker) pieces.get(rootClass);
            if (checker == null) {
                continue;
            }
            if (!checker.isNotClosedResource(heap, instance)) {
                continue;
            }
            IntArrayValue list = (IntArrayValue) resources.get(rootClass);
            if (list == null) {
                resources.put(rootClass, list = new IntArrayValue(2));
            }
            list.add(instance);
        }
        // The array is sized to the number of classes with at least one hit, and the collector
        // fills it in the map's iteration order.
        nodes = new ChunkEntry[resources.size()];
        resources.forEachEntry(new UnclosedResourceCollector(this, heap));
    }

    /*
     * @see com.alvero.inspections.ChunkProvider#getChunks()
     */
    @Override
    public ChunkEntry[] getChunks() {
        return nodes;
    }
}
