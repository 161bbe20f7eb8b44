/*
 * Phantom reference, enqueued on Cleaner's shared queue, that carries the action to run for its
 * referent.
 */
package com.alvero.snapshot;

import java.lang.ref.PhantomReference;

class CleanupRef<T> extends PhantomReference<T> {
    CleanupAction action;

    public CleanupRef(T referent, CleanupAction action) {
        super(referent, Cleaner.referenceQueue);
        // The null checks come after super because the superclass call must come first.
        if(referent == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else if(action == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        } else {
            this.action = action;
        }
    }
}
