/*
 * Per-thread record of a snapshot. It keeps per-key long counters in six fixed maps and an
 * optional extra map, while CPU time, wall time, name and group name come from the owning database
 * by this thread's id. Equality and hashing use only the id, but ordering compares names ignoring
 * case, so two threads with different ids whose names are equal up to case compare as 0. The UI
 * methods write an icon, a title and optional group and native-id lines into a ComponentBuilder.
 */
package com.alvero.snapshot;

import com.alvero.util.collections.IntLongMap;
import com.alvero.util.collections.IntSet;
import com.alvero.ui.ComponentBuilder;
import com.alvero.ui.Icons;
import com.alvero.ui.Spacing;
import com.alvero.ui.StyledColor;
import com.alvero.util.StringUtils;
import org.jetbrains.annotations.NotNull;

import javax.swing.Icon;

public final class ProfileThread implements Comparable {
    public static final int NORMAL_PRIORITY = 1;
    public static final boolean DEFAULT_VISIBLE = true;
    public final int id;
    public final IntLongMap samples = new IntLongMap(256);
    public final IntLongMap blockedTimes = new IntLongMap(256);
    public final IntLongMap waitTimes = new IntLongMap(256);
    public final IntLongMap allocations = new IntLongMap(256);
    public final IntLongMap monitorTimes = new IntLongMap(256);
    public final IntLongMap ioTimes = new IntLongMap(256);
    /**
     * Created on the first setExtra or addExtra call; until then getExtra reads 0 for every key.
     */
    private IntLongMap extraCounters;
    private final SnapshotDatabase owner;
    public boolean daemon;
    public int priority;
    public int groupIndex;
    public long nativeId;
    /**
     * From the thread record; a thread in state 0 is not listed.
     */
    public int state;
    public long allocatedBytes;
    public boolean hasAllocations;

    public ProfileThread(@NotNull SnapshotDatabase owner, int id) {
        this.owner = owner;
        this.id = id;
    }

    public long getCpuTimeMs() {
        // Returns -1 when the snapshot lacks CPU data, and 0 for a thread with no recorded time.
        // Stored values are divided by 1,000,000 with truncation, so 2,500,000 gives 2.
        if (this.owner.hasCpuData()) {
            long cpuTime = this.owner.threadCpuTimes.get(this.id);
            return cpuTime != 0L ? cpuTime / 1000000L : 0L;
        } else {
            return -1L;
        }
    }

    public long getWallTimeMs() {
        // Same scheme as getCpuTimeMs, but gated on tracing data and reading the wall-time map.
        if (this.owner.hasTracingData()) {
            long wallTime = this.owner.threadWallTimes.get(this.id);
            return wallTime != 0L ? wallTime / 1000000L : 0L;
        } else {
            return -1L;
        }
    }

    public boolean isIdle() {
        // With tracing data a thread is idle when its wall time is 0; otherwise the owner's
        // precomputed idle-thread set decides.
        if (this.owner.hasTracingData()) {
            return this.owner.threadWallTimes.get(this.id) == 0L;
        } else {
            return ((IntSet) this.owner.idleThreads.get()).contains(this.id);
        }
    }

    public final int compareByName(@NotNull ProfileThread other) {
        return this.getName().compareToIgnoreCase(other.getName());
    }

    @NotNull
    public final String getName() {
        String name = this.owner.getThreadName(this.id);
        if (name == null) {
            throw new IllegalStateException("Method must not return null");
        } else {
            return name;
        }
    }

    @NotNull
    public String getGroupName() {
        String groupName = StringUtils.notNull(this.owner.getStringById(this.groupIndex));
        if (groupName == null) {
            throw new IllegalStateException("Method must not return null");
        } else {
            return groupName;
        }
    }

    public static boolean isInternalThread(@NotNull String threadName) {
        // Matches names that begin with the fixed agent prefix or equal the fixed exit-listener
        // name.
        return threadName.startsWith("YJPAgent-") || threadName.equals("YJP-Process-Exit-Listener");
    }

    public long getExtra(int rawKey) {
        return this.extraCounters == null ? 0L : this.extraCounters.get(rawKey);
    }

    public void setExtra(int rawKey, long value) {
        if (this.extraCounters == null) {
            this.extraCounters = new IntLongMap(256);
        }

        this.extraCounters.put(rawKey, value);
    }

    public void addExtra(int rawKey, long increment) {
        if (this.extraCounters == null) {
            this.extraCounters = new IntLongMap(256);
        }

        this.extraCounters.add(rawKey, increment);
    }

    public void clearExtras() {
        // Empties the map but keeps it allocated.
        if (this.extraCounters != null) {
            this.extraCounters.clear();
        }

    }

    public void describe(@NotNull ComponentBuilder builder) {
        // Daemon threads get a distinct icon.
        this.describeWithIcon(builder, this.daemon ? Icons.daemonThreadIcon : Icons.threadIcon);
    }

    public void describeWithIcon(@NotNull ComponentBuilder builder, @NotNull Icon icon) {
        builder.setIcon(icon);
        builder.setPosition(Spacing.small);
        builder.setTitle(this.getName());
        String groupName = this.getGroupName();
        // The group line is skipped when the group string is empty.
        if (!groupName.isEmpty()) {
            builder.setPosition(Spacing.doubleLineHeight);
            builder.setAction("Group: '", StyledColor.secondary);
            builder.setAction(groupName, StyledColor.secondary);
            builder.setAction("'", StyledColor.secondary);
        }

        this.describeNativeId(builder);
    }

    public void describeNativeId(ComponentBuilder builder) {
        String nativeIdText = this.getNativeIdText();
        if (nativeIdText.isEmpty()) {
            return;
        }

        builder.setPosition(Spacing.doubleLineHeight);
        builder.setAction("Native ID: ", StyledColor.secondary);
        builder.setAction(nativeIdText, StyledColor.secondary);
    }

    @NotNull
    public String getNativeIdText() {
        String text;
        // A native id of 0 gives the empty string, which makes describeNativeId add nothing.
        if (this.nativeId == 0L) {
            text = "";
            if (text != null) {
                return text;
            }
        } else {
            text = Long.toString(this.nativeId);
            if (text != null) {
                return text;
            }
        }

        throw new IllegalStateException("Method must not return null");
    }

    @Override
    public int hashCode() {
        return this.id;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ProfileThread && ((ProfileThread) other).id == this.id;
    }

    @Override
    public String toString() {
        return "YThread{" + this.getName() + "}";
    }

    @Override
    public int compareTo(@NotNull Object other) {
        return this.compareByName((ProfileThread) other);
    }
}
