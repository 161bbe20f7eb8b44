/*
 * Column-style metric that, for one event index, totals the refs of a data-source type whose name
 * belongs to a set of selected calls. The constructor keeps only the calls' names, and each
 * valueAt call rescans every ref of the type from the snapshot, so cost grows with the number of
 * refs. The useTime flag picks the summed field, the unit weight and the labels.
 */
package com.alvero.n.calltree;

import com.alvero.database.TechnologyRef;
import com.alvero.snapshot.DataSourceType;
import com.alvero.snapshot.ProfileMetric;
import com.alvero.snapshot.ProfileThread;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.ui.ValueFormat;

import java.util.ArrayList;
import java.util.HashSet;

final class StatsSeries extends ProfileMetric {
    /**
     * A set, so several selected calls sharing a name still count each matching ref once.
     */
    private final HashSet<String> names = new HashSet<String>();
    private final SnapshotDatabase profile;
    private final DataSourceType type;
    private final boolean useTime;

    public StatsSeries(boolean useTime, CallNode[] nodes, SnapshotDatabase profile, DataSourceType type) {
        super();
        if (nodes == null)
            throw new IllegalArgumentException("Parameter 2 must not be null");
        if (profile == null)
            throw new IllegalArgumentException("Parameter 3 must not be null");
        for (CallNode node : nodes) {
            names.add(node.name);
        }
        this.profile = profile;
        this.type = type;
        this.useTime = useTime;
    }

    @Override
    public long valueFor(ProfileThread thread, int index) {
        if (thread == null)
            throw new IllegalArgumentException("Parameter 1 must not be null");
        // Per-thread values are not provided; only valueAt yields numbers.
        throw new UnsupportedOperationException();
    }

    @Override
    public long valueAt(int index) {
        ArrayList<TechnologyRef> refs = profile.getRefs(type);
        long result = 0;
        // Example: refs (id 3, "A", count 2, totalTime 40) and (id 3, "B", count 1, totalTime 10)
        // with names {A} give valueAt(3) of 2 when useTime is true and 40 when false.
        if (useTime) {
            for (int i = 0; i < refs.size(); i++) {
                TechnologyRef ref = refs.get(i);
                if (ref.id == index && names.contains(ref.name)) {
                    result += ref.count;
                }
            }
        } else {
            for (int i = 0; i < refs.size(); i++) {
                TechnologyRef ref = refs.get(i);
                if (ref.id == index && names.contains(ref.name)) {
                    result += ref.totalTime;
                }
            }
        }
        return result;
    }

    @Override
    public long getUnitWeight() {
        // Weight 1000 with useTime, paired with the "Time (ms)" header below.
        return useTime ? 1000 : 1;
    }

    @Override
    public ValueFormat getDisplayMode() {
        ValueFormat str = ValueFormat.VALUE_AS_IS;
        if (str == null)
            throw new IllegalStateException("Method must not return null");
        return str;
    }

    @Override
    public String getValue() {
        String str = useTime ? "Time (ms)" : "Count";
        if (str == null)
            throw new IllegalStateException("Method must not return null");
        return str;
    }

    @Override
    public String getDescription() {
        String str = useTime ? "Time spent in the method including time spent in subcalls" : "Method invocation count";
        if (str == null)
            throw new IllegalStateException("Method must not return null");
        return str;
    }

    @Override
    public boolean isCounting() {
        return useTime;
    }
}
