/*
 * Keeps one CallTreeFilter per thread and a stack of MarkedNodes expansions; add pushes an
 * expansion, and finishLast pops the newest, rebuilds that thread's marks from the rest and
 * refreshes the table.
 */
package com.alvero.calltree;

import com.alvero.snapshot.ProfileThread;
import com.alvero.treetable.TreeTable;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The filtered calls a call tree shows expanded, per thread (null stands for all threads
 * together), with the expansions made so far, so the last one can be undone.
 */
public final class NodeIndex {
    /**
     * The client property under which a call tree table publishes its NodeIndex.
     */
    public static final String LOCK = "calltree.NodeIndex";

    /**
     * HashMap accepts a null key, and that entry holds the all-threads filter.
     */
    private final HashMap<ProfileThread, CallTreeFilter> filters = new HashMap<>();
    private final ArrayList<MarkedNodes> expansions = new ArrayList<>();

    /**
     * Null when nothing was expanded for the thread.
     */
    public CallTreeFilter find(ProfileThread thread) {
        return filters.get(thread);
    }

    public CallTreeFilter getOrCreate(ProfileThread thread) {
        // Creates the filter on first use, so later calls for the same thread share it.
        return filters.computeIfAbsent(thread, t -> new CallTreeFilter());
    }

    public void add(MarkedNodes expansion) {
        expansions.add(expansion);
    }

    public boolean hasPending() {
        return !expansions.isEmpty();
    }

    /**
     * Undoes the last expansion: the thread's marks are rebuilt from its remaining expansions.
     */
    public void finishLast(TreeTable<?> table) {
        if (expansions.isEmpty()) {
            return;
        }
        MarkedNodes last = expansions.remove(expansions.size() - 1);
        CallTreeFilter filter = filters.get(last.thread);
        // Marks are replayed, not subtracted: with expansions A and C on one thread and B on
        // another, undoing C clears the set and reapplies only A.
        if (filter != null && filter.filterSet != null) {
            filter.filterSet.clearAll();
            for (MarkedNodes expansion : expansions) {
                if (expansion.thread == last.thread) {
                    expansion.applyMarks(filter.filterSet);
                }
            }
        }
        table.refreshTree();
    }
}
