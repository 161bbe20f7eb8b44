package com.alvero.snapshot;

public final class CallNode {
    /**
     * Each flag is a single bit in an int mask, and several can be set at once. For example,
     * FLAG_IN_NATIVE is bit 23, value 8388608.
     */
    public static final int FLAG_FIRST = 1 << 1;
    public static final int FLAG_SECOND = 1 << 2;
    public static final int FLAG_HIDDEN = 1 << 7;
    public static final int FLAG_SYNTHETIC = 1 << 6;
    public static final int FLAG_NATIVE = 1 << 10;
    public static final int FLAG_IN_NATIVE = 1 << 23;
    public final int methodId;
    public final int parentId;
    /**
     * Only count can change after construction; methodId, parentId and time are fixed.
     */
    public int count;
    public final long time;

    public CallNode(int methodId, int parentId, int count, long time) {
        this.methodId = methodId;
        this.parentId = parentId;
        this.count = count;
        this.time = time;
    }

    public static boolean isInNative(int modes) {
        return (modes & FLAG_IN_NATIVE) != 0;
    }
}
