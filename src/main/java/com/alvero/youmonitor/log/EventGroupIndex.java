/*
 * Groups a log source's entries into sessions keyed by the name prefix before the first dot. The
 * constructor builds every group; updateEntries rebuilds only the prefixes named in a change;
 * snapshotGroups copies the groups out. A read-write lock guards the map, which is replaced rather
 * than edited in place. After each rebuild, every group is loaded and chained by start time.
 */
package com.alvero.youmonitor.log;

import com.alvero.util.Asserts;
import com.alvero.util.Assertions;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public final class EventGroupIndex extends ListenerSupport {

    private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

    private final LogSource source;

    private HashMap<String, EventSession> groups = new HashMap();

    public EventGroupIndex(@NotNull LogSource source) {
        this.source = source;
        rebuildGroups();
    }

    /**
     * Part of the name before the first dot; null if the name has no dot.
     */
    @Nullable
    public static String getGroupPrefix(@NotNull String snapshotName) {
        int i = snapshotName.indexOf('.');
        return i != -1 ? snapshotName.substring(0, i) : null;
    }

    private static void collectPrefixes(@NotNull List<LogEntry> entries, @NotNull HashSet<String> target) {
        for (LogEntry se : entries) {
            String groupName = getGroupPrefix(se.getName3());
            if (null != groupName) {
                target.add(groupName);
            }
        }
    }

    private void finishGroups() {
        for (EventSession session : groups.values()) {
            session.load();
        }

        relinkGroups();
    }

    private void relinkGroups() {
        ArrayList<EventSession> sessions = new ArrayList(groups.values());
        // List.sort is stable, so sessions with equal start times keep their HashMap iteration
        // order.
        sessions.sort((s1, s2) -> Assertions.compare(s1.getStartTime(), s2.getStartTime()));

        EventSession previous = null;
        int count = sessions.size();
        for (int i = 0; i < count; i++) {
            EventSession session = sessions.get(i);
            // For example, with three sessions the earliest gets no parent and count 1, the next
            // is linked to it with count 2, and the last is linked to the second with count 3.
            session.setParent(previous);
            session.setCount(i + 1);
            previous = session;
        }
    }

    private void rebuildGroups() {
        lock.writeLock().lock();
        try {
            HashMap<String, EventSession> map = new HashMap(this.groups.size());
            for (LogEntry e : source.listEntries()) {
                String groupName = getGroupPrefix(e.getName3());
                // Every listed entry must have a dotted name; one without is reported through
                // Asserts.fail.
                if (null == groupName) {
                    Asserts.fail();
                }

                map.computeIfAbsent(groupName, EventSession::new).addLog(e);
            }

            this.groups = map;
            finishGroups();
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * Invalidate group if at least one build changed.
     */
    public final void updateEntries(@NotNull List<LogEntry> added, @NotNull List<LogEntry> removed, @NotNull List<LogEntry> changed) {
        HashSet<String> pat = new HashSet<>();
        collectPrefixes(added, pat);
        collectPrefixes(removed, pat);
        collectPrefixes(changed, pat);

        lock.writeLock().lock();
        try {
            HashMap<String, EventSession> map = new HashMap(this.groups.size());

            // Groups whose prefix the change does not touch are reused as they are. Each touched
            // prefix is rebuilt from the full entry list below, so a prefix whose entries no
            // longer appear in listEntries drops out.
            this.groups.forEach((prefix, group) -> {
                if (!pat.contains(prefix)) {
                    map.put(prefix, group);
                }
            });

            for (LogEntry e : source.listEntries()) {
                String groupName = getGroupPrefix(e.getName3());
                // collectPrefixes never adds null, so entries without a dot are always skipped
                // here.
                if (!pat.contains(groupName)) continue;

                map.computeIfAbsent(groupName, EventSession::new).addLog(e);
            }

            this.groups = map;
            // Loads and relinks all groups, not only the rebuilt ones, because start order and
            // counts can shift when any group changes.
            finishGroups();
        } finally {
            lock.writeLock().unlock();
        }
    }

    @NotNull
    public ArrayList<Build> snapshotGroups() {
        lock.readLock().lock();
        try {
            ArrayList<Build> result = new ArrayList(this.groups.size());
            for (EventSession s : groups.values()) {
                // Every group should be LOADED after finishGroups; any other state is reported
                // through Asserts.fail.
                if (s.getState() != LoadState.LOADED) {
                    Asserts.fail();
                }
                result.add(s);
            }

            return result;
        } finally {
            lock.readLock().unlock();
        }
    }

    @NotNull
    @Override
    public List getItems() {
        return snapshotGroups();
    }
}
