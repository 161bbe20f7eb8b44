/*
 * Handles root records in two layouts chosen by the owner's vanilla flag. The vanilla layout is
 * one id, stored as a HELD_BY_JVM root. The extended layout carries id, root-kind string id,
 * thread serial, a second id, frame and one more int, and becomes a RootReference tied to the
 * named kind, thread and frame. dumpData reads the same fields as markRefs so the stream stays
 * aligned.
 */
package com.alvero.heap.writer;

import com.alvero.snapshot.ProfileThread;
import com.alvero.heap.model.GcRootType;
import com.alvero.heap.model.RootReference;
import com.alvero.util.Log;

import java.io.IOException;

class RootRecordVisitor implements ObjectVisitor {
    final HprofSnapshotLoader owner;

    RootRecordVisitor(HprofSnapshotLoader loader) {
        super();
        this.owner = loader;
    }

    @Override
    public void dumpData(SnapshotFileReader in, ScanContext context) throws IOException {
        if (in == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        if (context == null) throw new IllegalArgumentException("Parameter 2 must not be null");
        // The field order here mirrors markRefs exactly, and any change must be made in both
        // places.
        if (owner.vanilla) {
            HprofSnapshotLoader.skipId(owner, in);
        } else {
            HprofSnapshotLoader.readId(owner, in);
            in.getBlockSize(); // root kind
            in.getBlockSize(); // thread serial
            HprofSnapshotLoader.readId(owner, in);
            in.getBlockSize(); // frame
            in.getBlockSize();
        }
    }

    @Override
    public void markRefs(SnapshotFileReader in, PassState task) {
        if (in == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        if (task == null) throw new IllegalArgumentException("Parameter 2 must not be null");
        OidIndex oidIndex = task.oidIndex;
        if (owner.vanilla) {
            int oid = oidIndex.indexOf(HprofSnapshotLoader.readId(owner, in));
            HprofSnapshotLoader.addRoot(owner, oid, GcRootType.HELD_BY_JVM, 0, 0);
        } else {
            long  id = HprofSnapshotLoader.readId(owner, in); // oid
            String r = owner.target.getStringById(in.getBlockSize()); // root kind
            int   tn = in.getBlockSize(); // thread serial
            int   fl = oidIndex.indexOf(HprofSnapshotLoader.readId(owner, in));
            int   fn = in.getBlockSize(); // frame
            int   ln = in.getBlockSize();
            // The pair thread serial to resolved second id is queued only when both are positive.
            if (tn > 0 && fl > 0) { task.queues.intQueue.put(tn, fl); }
            int oid = oidIndex.indexOf(id);
            // Ids that do not resolve to an object index are dropped, but only after all fields
            // have been read, so the stream stays aligned.
            if (oid == 0) return;
            ProfileThread thr = (tn <= 0) ? null : owner.target.getProfileThread(tn);
            if (fn < 0) {
                Log.info("bad frame for root: " + fn);
                fn = 0;
            }

            // Root-kind names missing from BY_JVMTI_NAME are logged and fall back to HELD_BY_JVM.
            GcRootType type = GcRootType.BY_JVMTI_NAME.get(r);
            if (type == null) {
                Log.info("warning: unexpected root kind: " + r);
                type = GcRootType.HELD_BY_JVM;
            }
            // Roots held by threads that ProfileThread.isInternalThread matches are dropped,
            // unless the root kind is THREAD.
            if (thr != null && ProfileThread.isInternalThread(thr.getName()) && !type.equals(GcRootType.THREAD)) return;
            owner.roots.add(new RootReference(oid, type, thr, fn, ln));
        }
    }
}
