/*
 * Asks CallbackProxy to force a garbage collection, ignoring all call details; it has no fields,
 * so it serializes as ForceGc.
 */
package com.alvero.probes.triggers.actions;

import com.alvero.runtime.CallbackProxy;

public final class ForceGcAction extends Action {

    @Override
    public void actionPerformed(Object object, Class<?> aClass, String methodName, String methodSignature, String generation, Object[] params, Object result, Throwable exception) {
        CallbackProxy.getInstance().forceGc();
    }
}
