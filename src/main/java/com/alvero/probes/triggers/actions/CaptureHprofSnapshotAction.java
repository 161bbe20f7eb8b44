/*
 * Requests an HPROF snapshot through CallbackProxy.triggerSnapshot, passing myFileName (key
 * fileName, default empty string); marked @JavaOnly to match its JAVA-scope registration in
 * Action.
 */
package com.alvero.probes.triggers.actions;

import com.alvero.probes.triggers.JavaOnly;
import com.alvero.probes.triggers.UILabel;
import com.alvero.probes.triggers.UILabelSnapshotFileName;
import com.alvero.runtime.CallbackProxy;

@JavaOnly
public final class CaptureHprofSnapshotAction extends Action {

    @Override
    public void actionPerformed(Object object, Class<?> aClass, String methodName, String methodSignature, String generation, Object[] params, Object result, Throwable exception) {
        // snapshot kind code for an HPROF snapshot
        CallbackProxy.getInstance().triggerSnapshot(17L, myFileName);
    }

    @UILabel("Snapshot file name")
    @UILabelSnapshotFileName
    public String myFileName = "";
}
