/*
 * Turns the profile's monitor records into contention edges and stores per-frame wait time in each
 * waiting thread's extra values, rolled up so callers and the root frame cover their callees. The
 * getters only carry data after collect has run, and each run rebuilds everything from scratch.
 * getEdges hands out the live list, which a later collect clears and refills.
 */
package com.alvero.monitor.contention;

import com.alvero.deobfuscator.ClassName;
import com.alvero.snapshot.CallFrame;
import com.alvero.snapshot.MonitorRecord;
import com.alvero.snapshot.ObjectSet;
import com.alvero.snapshot.ProfileThread;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.util.CountedSource;
import com.alvero.util.Log;
import com.alvero.util.StringUtils;

import java.util.ArrayList;
import java.util.HashSet;

public final class MonitorStats {
    private long duration;
    private long totalWait;
    private final SnapshotDatabase profile;
    private final ArrayList<ContentionEdge> edges;

    public MonitorStats(final SnapshotDatabase profile) {
        this.profile = profile;
        this.edges = new ArrayList<ContentionEdge>();
    }

    public void collect() {
        // For such snapshots nothing is collected, and the previous edges, totals and duration
        // stay as they were.
        if (this.profile.isVanillaHprof()) {
            return;
        }
        final SnapshotDatabase profile = this.profile;
        this.edges.clear();
        for (final ProfileThread thread : profile.getExtThreads()) {
            thread.clearExtras();
        }
        final int frameCount = profile.getTableRowCount();
        for (final CountedSource source : profile.monitors) {
            final MonitorRecord monitor = (MonitorRecord)source.take();
            final int waiterId = monitor.waiterThread;
            final int codePointId = monitor.frame;
            final int ownerId = monitor.ownerThread;
            final int nameId = monitor.classNameId;
            final long time = monitor.timeNs;
            final long count = monitor.count;
            // Records at frame 0, the frame accumulate treats as the root, are skipped, and so are
            // frames past the table, which are also logged.
            if (codePointId == 0) {
                continue;
            }
            if (codePointId >= frameCount) {
                Log.info("warning: monitors: frame " + codePointId + " of " + frameCount);
                continue;
            }
            // Drops zero-count records and records whose frame's method is declared in a class
            // under the probes package prefix.
            if (count == 0L || profile.getMethodOf(profile.getFrameCodePoint(codePointId)).getDeclaringClass().getName().startsWith("com.alvero.probes.")) {
                continue;
            }
            // Time is divided by 1000, so 2500000 becomes 2500; a missing class name becomes
            // "<unknown>".
            this.edges.add(new ContentionEdge(profile.getProfileThread(waiterId), profile.getProfileThread(ownerId), new ClassName(this.profile, StringUtils.orDefault(profile.getStringById(nameId), "<unknown>")), new CallFrame(codePointId), time / 1000L, count));
        }
        this.totalWait = 0L;
        final HashSet<ProfileThread> profiledThreads = new HashSet<ProfileThread>();
        // Each edge adds its time to its waiter thread at the back-trace frame; totalWait sums the
        // edges' counts, not their times.
        for (final ContentionEdge timing : this.edges) {
            final ProfileThread thread2 = timing.waiter.thread;
            thread2.addExtra(timing.backTrace.getIndex(), timing.time);
            profiledThreads.add(thread2);
            this.totalWait += timing.count;
        }
        // Each distinct waiter thread is rolled up once, after all of its edges have been added.
        for (final ProfileThread thread2 : profiledThreads) {
            this.accumulate(thread2);
        }
        // Duration is joined from two int properties holding its low and high parts, then divided
        // by 1000 like the edge times.
        this.duration = ObjectSet.combine(profile.getIntProperty("yjp.monitor.profiling.duration.ns.low"), profile.getIntProperty("yjp.monitor.profiling.duration.ns.high")) / 1000L;
    }

    public ArrayList<ContentionEdge> getEdges() {
        return this.edges;
    }

    public long getDuration() {
        return this.duration;
    }

    public long getTotalWait() {
        return this.totalWait;
    }

    /**
     * Propagates child sums up the frame graph, then sets the root frame to the sum of its
     * top-level frames, overwriting any earlier root value; for example, top-level frames holding
     * 30 and 12 give 42.
     */
    private void accumulate(final ProfileThread profileTree) {
        final SnapshotDatabase profile = this.profile;
        new BlockerPropagator(this, profile, profile, profileTree).visitAll();
        // the root frame gets the sum of its top-level frames
        long sum = 0L;
        for (int codePoint = profile.getFrameFirstChild(0); codePoint != -1; codePoint = profile.getFrameNextSibling(codePoint)) {
            sum += profileTree.getExtra(codePoint);
        }
        profileTree.setExtra(0, sum);
    }
}
