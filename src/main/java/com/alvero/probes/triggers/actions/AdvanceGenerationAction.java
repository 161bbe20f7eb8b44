/*
 * Asks CallbackProxy to advance the generation, labelled with myDescription (key description,
 * default "Marked by trigger"); marked @JavaOnly to match its JAVA-scope registration.
 */
package com.alvero.probes.triggers.actions;

import com.alvero.probes.triggers.JavaOnly;
import com.alvero.probes.triggers.UILabel;
import com.alvero.runtime.CallbackProxy;

@JavaOnly
public final class AdvanceGenerationAction extends Action {

    @Override
    public void actionPerformed(Object object, Class<?> aClass, String methodName, String methodSignature, String generation, Object[] params, Object result, Throwable exception) {
        CallbackProxy.getInstance().advanceGeneration(myDescription);
    }

    @UILabel("Generation description (optional)")
    public String myDescription = "Marked by trigger";
}
