/*
 * Requests a memory snapshot through CallbackProxy.triggerSnapshot, passing myFileName (key
 * fileName, default empty string); registered with ANY scope, so it carries no platform
 * annotation.
 */
package com.alvero.probes.triggers.actions;

import com.alvero.probes.triggers.UILabel;
import com.alvero.probes.triggers.UILabelSnapshotFileName;
import com.alvero.runtime.CallbackProxy;

public final class CaptureMemorySnapshotAction extends Action {

    @Override
    public void actionPerformed(Object object, Class<?> aClass, String methodName, String methodSignature, String generation, Object[] params, Object result, Throwable exception) {
        // snapshot kind code for a memory snapshot
        CallbackProxy.getInstance().triggerSnapshot(1L, myFileName);
    }

    @UILabel("Snapshot file name")
    @UILabelSnapshotFileName
    public String myFileName = "";
}
