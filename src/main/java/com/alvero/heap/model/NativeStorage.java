/*
 * Registers with Cleaner a task that calls Natives.deleteStorage on the handle.
 */
package com.alvero.heap.model;

import com.alvero.Natives;
import com.alvero.snapshot.Cleaner;

final class NativeStorage {
    NativeStorage(final long handle) {
        Cleaner.register(this, () -> Natives.deleteStorage(handle));
    }
}
