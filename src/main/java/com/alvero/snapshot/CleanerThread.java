/*
 * Loops forever taking enqueued CleanupRefs from Cleaner's queue. Each one is dropped from the
 * pending set, cleared, and then has its action run.
 */
package com.alvero.snapshot;

import com.alvero.NamedThread;
import com.alvero.util.Log;

final class CleanerThread extends NamedThread {
    CleanerThread(String name) {
        super(name);
    }

    @Override
    public void run() {
        while(true) {
            try {
                while(true) {
                    CleanupRef ref = (CleanupRef)Cleaner.referenceQueue.remove();
                    synchronized(Cleaner.pending) {
                        Cleaner.pending.remove(ref);
                    }

                    ref.clear();
                    ref.action.run();
                }
            } catch (Throwable e) {
                Log.error(e);
            }
        }
    }
}
