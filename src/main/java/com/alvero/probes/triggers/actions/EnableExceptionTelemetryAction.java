/*
 * Turns exception telemetry on through CallbackProxy, ignoring all call details; registered with
 * ANY scope and serialized as EnableExceptionTelemetry.
 */
package com.alvero.probes.triggers.actions;

import com.alvero.runtime.CallbackProxy;

public final class EnableExceptionTelemetryAction extends Action {

    @Override
    public void actionPerformed(Object object, Class<?> aClass, String methodName, String methodSignature, String generation, Object[] params, Object result, Throwable exception) {
        CallbackProxy.getInstance().enableExceptionTelemetry();
    }
}
