/*
 * Holds an owner id and a call tree frame, stored as depth, and later a thread id, status and
 * daemon flag set together by setState. isOutOfMemory walks from that frame to its parents through
 * SnapshotDatabase, checking the class of each frame's method.
 */
package com.alvero.snapshot;

/**
 * What a memory snapshot tells about one thread: its serial number, the call tree node of its
 * stack (0 when the stack could not be resolved), and, once the thread object is read, its thread
 * id, status and daemon flag.
 */
public final class OutOfMemoryMarker {
    private final int ownerId;
    private int depth;
    /**
     * -1 means setState has not run yet.
     */
    private long tid = -1;
    private int status;
    private boolean daemon;

    public OutOfMemoryMarker(int ownerId, int depth) {
        this.ownerId = ownerId;
        this.depth = depth;
    }

    /**
     * The thread's serial number in the snapshot.
     */
    public int getOwnerId() {
        return ownerId;
    }

    /**
     * Returns the same value as getOwnerId.
     */
    public int getSlot() {
        return ownerId;
    }

    public int getDepth() {
        return depth;
    }

    public void setDepth(int depth) {
        this.depth = depth;
    }

    /**
     * Before this call tid is -1, status is 0 and daemon is false.
     */
    public void setState(long tid, int status, boolean daemon) {
        this.tid = tid;
        this.status = status;
        this.daemon = daemon;
    }

    /**
     * The thread id of the thread object, -1 until setState.
     */
    public long getTimestamp() {
        return tid;
    }

    /**
     * Returns the daemon flag given to setState, or false before that.
     */
    public boolean isFlagged() {
        return daemon;
    }

    /**
     * Whether the thread's stack holds a frame of OutOfMemoryError, that is, the error was being
     * created in this thread when the snapshot was taken.
     */
    public boolean isOutOfMemory(SnapshotDatabase db) {
        // The walk stops at frame 0 or below, so a depth of 0 is never examined and the result is
        // false.
        for (int frame = depth; frame > 0; frame = db.getFrameParent(frame)) {
            // A frame with no resolvable method gives null and is skipped, and the walk goes on to
            // its parent.
            MethodProbe method = db.getMethodOrNull(frame);
            if (method != null && "java.lang.OutOfMemoryError".equals(method.getClassName().getName())) {
                return true;
            }
        }
        return false;
    }
}
