/*
 * Keeps each registered CleanupRef in a static set until one daemon thread takes it off the shared
 * queue and runs its action. That thread is started when this class initializes.
 */
package com.alvero.snapshot;

import com.alvero.NamedThread;

import java.lang.ref.ReferenceQueue;
import java.util.HashSet;

// runs registered actions after their objects become phantom reachable
public class Cleaner {
    final static ReferenceQueue<Object> referenceQueue = new ReferenceQueue();
    /**
     * Holds the refs strongly, because a phantom reference that is itself unreachable would never
     * be enqueued.
     */
    final static HashSet<CleanupRef<?>> pending = new HashSet();

    static {
        NamedThread thread = new CleanerThread("YJP-Cleaner");
        thread.setDaemon(true);
        thread.start();
    }

    public static <T> void register(T object, CleanupAction action) {
        if(object == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else if(action == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        } else {
            CleanupRef ref = new CleanupRef(object, action);
            synchronized(pending) {
                pending.add(ref);
            }
        }
    }
}
