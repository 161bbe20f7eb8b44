/*
 * Tells whether a ControllerImpl points at the local host, caching the answer on the impl, and
 * formats a pid as its decimal string.
 */
package com.alvero.api;

import com.alvero.Natives;

public final class ControllerUtil {
    public static boolean isLocal(ControllerImpl impl) {
        if (impl == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else {
            // The first call asks Natives.matchHostId with the impl's host id and stores the
            // result in myIsLocalCached; later calls return the cached Boolean without a native
            // call.
            Boolean cached = impl.myIsLocalCached;
            if (cached != null) {
                return cached;
            } else {
                boolean matchHostId = Natives.matchHostId(impl.getHostId(), true);
                impl.myIsLocalCached = matchHostId;
                return matchHostId;
            }
        }
    }

    public static String getPresentablePidString(int pid) {
        String text = Integer.toString(pid);
        if (text == null) {
            throw new IllegalStateException("Method must not return null");
        } else {
            return text;
        }
    }
}
