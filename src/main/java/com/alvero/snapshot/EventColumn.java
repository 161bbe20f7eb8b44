package com.alvero.snapshot;

/**
 * Visibility and enabled state depend only on hasStart and hasEnd. Both are false by default, so a
 * subclass must override one of them.
 */
public abstract class EventColumn {
    protected int index;
    /**
     * Position of the column's first int in an event row's values, set by EventTable.addColumn.
     */
    int offset;
    public final String name;
    final EventTable owner;
    /**
     * -1 means the column is not sorted.
     */
    int sortOrder = -1;

    public static final String WHEN = "When";
    public static final String START = "Start";
    public static final String END = "End";
    public static final String THREAD = "Thread";

    public static final String STACK_TRACE = "Stack Trace";

    public EventColumn(EventTable owner, int index, String name) {
        if (owner == null) throw new IllegalArgumentException("Parameter 1 must not be null");

        this.owner = owner;
        this.index = index;
        this.name = name;
    }

    public final boolean isVisible() {
        return hasStart() || hasEnd();
    }

    /**
     * Uses the same rule as isVisible.
     */
    public final boolean isEnabled() {
        return hasStart() || hasEnd();
    }

    public boolean hasStart() {
        return false;
    }

    public boolean hasEnd() {
        return false;
    }

    public boolean isSummable() {
        return false;
    }

    public boolean isDetail() {
        return false;
    }

    public boolean isGroup() {
        return false;
    }

    /**
     * Only subclasses that override this support int access; the default throws.
     */
    public int getIntValue(int index) {
        throw new UnsupportedOperationException();
    }

    public abstract long getValue(int index);

    /**
     * The header: the agent's common columns of the owner show under the labels above, a point
     * event's start as "When"; every other column under its name.
     */
    public String getName() {
        String x = this == owner.startTimeColumn ? (owner.hasEndTime() ? START : WHEN) : this == owner.endTimeColumn ? END
            : this == owner.threadColumn ? THREAD : this == owner.frameColumn ? STACK_TRACE : name;
        if (x == null) throw new IllegalStateException("Method must not return null");
        return x;
    }

    public boolean isSortable() {
        return false;
    }

    /**
     * Int and long columns (the start and end times among them) compare by value.
     */
    public boolean isNumeric() {
        return getDataType() == 0 || getDataType() == 1;
    }

    /**
     * The identity hash tells apart columns that have the same name.
     */
    @Override
    public final String toString() {
        return "EventColumn@" + Integer.toHexString(hashCode()) + "{" + name + "}";
    }

    public String getDescription() {
        return null;
    }

    public abstract int getDataType();

    public boolean isHiddenColumn() {
        return false;
    }

    public EventTable getOwner() {
        return owner;
    }
}
