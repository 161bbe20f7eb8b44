/*
 * Callback that CleanerThread runs after the object it was registered with has been collected.
 */
package com.alvero.snapshot;

public interface CleanupAction {
    void run();
}
